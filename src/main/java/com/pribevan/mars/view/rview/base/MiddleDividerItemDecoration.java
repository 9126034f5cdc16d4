/*
 * Draws a divider drawable between RecyclerView items and reserves room for it. getItemOffsets
 * widens each item's right or bottom edge by the divider's intrinsic size, and onDraw paints the
 * divider inside that gap, ending at the item's translated decorated edge. The shared orientation
 * field picks the gap: VERTICAL gets lines below items, HORIZONTAL lines to their right, ALL both.
 * Under a GridLayoutManager the draw loops trim which children get lines, while offsets still go
 * to every item.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

public class MiddleDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Plain values rather than bit flags; ALL means lines in both directions.
     */
    public static final int HORIZONTAL = 0x00000000;
    public static final int VERTICAL = 0x00000001;
    public static final int ALL = 0x00000002;

    private final Drawable divider;
    private int orientation;
    private Rect bounds;

    /**
     * Loads the divider from the drawable named shape_line_divider and stores orientation as
     * given, so ALL is accepted here, unlike the other constructor.
     */
    public MiddleDividerItemDecoration(Context context, int orientation, int dividerWidth) {
        this.orientation = orientation;
        divider = UjTools.GetImageResource("shape_line_divider");
        bounds = new Rect();
    }

    /**
     * Orientation passes through setOrientation, which accepts only HORIZONTAL or VERTICAL; ALL
     * throws IllegalArgumentException here, and addOrientation is the way to reach ALL afterwards.
     */
    public MiddleDividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = HORIZONTAL;
        this.divider = divider;
        bounds = new Rect();
        setOrientation(orientation);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no divider, getItemOffsets also reserves zero space, so the list lays out as if
        // undecorated.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == ALL) {
            drawHorizontal(c, parent,  state);
            drawVertical(c, parent, state);
        } else {
            // VERTICAL pairs with drawHorizontal and the bottom offset in getItemOffsets;
            // HORIZONTAL pairs with drawVertical and the right offset.
            if (orientation == VERTICAL) {
                drawHorizontal(c, parent, state);
            } else {
                drawVertical(c, parent, state);
            }
        }
    }

    public void addOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        // HORIZONTAL (0), VERTICAL (1) and ALL (2) are not bit flags: adding the other one gives ALL.
        this.orientation = this.orientation == orientation ? orientation : ALL;
    }

    public void removeOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        // Removing one of ALL leaves the other.
        if (this.orientation == ALL) {
            this.orientation = orientation == VERTICAL ? HORIZONTAL : VERTICAL;
        } else {
            // Otherwise the value is masked: from VERTICAL (1), removing VERTICAL gives 0, which
            // is HORIZONTAL; removing HORIZONTAL masks with ~0 and leaves the value unchanged.
            this.orientation &= ~orientation ;
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        // With clipToPadding off, lines span the full height unclipped; with it on, they stop at
        // the vertical padding and drawing is clipped to the padded area.
        int top = 0;
        int bottom = parent.getHeight();
        int childCount = parent.getChildCount();
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        String lmTypeName = layoutManager.getClass().getSimpleName();
        // in a grid only the first row's items get vertical dividers
        if(lmTypeName.equals("GridLayoutManager")){
            // Example: with 3 spans only children 0 to 2 are visited, and since top and bottom
            // come from the parent, each line runs the full height and crosses every later row
            // too.
            childCount = ((GridLayoutManager)layoutManager).getSpanCount();
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child == null) {
                // Fewer children than spans, such as 2 items in a 3-span grid, ends the loop at
                // the first missing index.
                break;
            }

            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation makes lines follow items while they animate; the line ends at
            // the decorated right edge, so it fills the gap reserved by getItemOffsets.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        int left = 0;
        int right = parent.getWidth();
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(),
                    right, parent.getHeight() - parent.getPaddingBottom());
        }

        int childCount = parent.getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        String lmTypeName = layoutManager.getClass().getSimpleName();
        // in a grid the last row gets no horizontal divider
        if(lmTypeName.equals("GridLayoutManager")){
            GridLayoutManager glayoutManager = (GridLayoutManager)layoutManager;
            // Example with 3 spans: 10 children leave remainder 1, so lines go under the first 9;
            // 9 children leave 0, which becomes 3, so lines go under the first 6.
            int remendar = childCount % glayoutManager.getSpanCount();
            remendar = (remendar == 0 ? glayoutManager.getSpanCount() : remendar);
            childCount = childCount - remendar;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child == null) {
                return;
            }

            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Decorated bounds include the bottom offset, so the line ends at the item's outer
            // bottom edge and fills the reserved gap.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else if(orientation == HORIZONTAL) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
        else{
            // Any value other than VERTICAL or HORIZONTAL, in practice ALL, reserves both right
            // and bottom space.
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }
}
