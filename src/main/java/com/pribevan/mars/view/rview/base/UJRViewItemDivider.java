/*
 * Decorates a grid RecyclerView with divider lines drawn from one drawable. getItemOffsets
 * reserves space to the right of and below each child, and onDraw paints lines into that space.
 * Both methods cast the layout manager to GridLayoutManager, and use its span count and
 * orientation to decide which edges of a cell get a line. showBottomLine is read only by onDraw,
 * so turning it off hides lines but keeps the reserved gap.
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

//一般分隔線
public class UJRViewItemDivider extends RecyclerView.ItemDecoration {

    /**
     * Loaded by resource name. Its intrinsic height is the thickness of horizontal lines and of
     * the bottom gap, and its intrinsic width is the thickness of vertical lines and of the right
     * gap.
     */
    private Drawable divider;
    private boolean showRightLine = false;
    /**
     * When false, onDraw skips horizontal lines on the last row of a vertical grid, and on the
     * last cell of each span group of a horizontal grid.
     */
    private boolean showBottomLine = true;

    public UJRViewItemDivider(Context context) {
        divider = UjTools.GetImageResource("shape_line_divider");
    }

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private void drawHorizontalLine(Canvas c, RecyclerView parent, int pos) {
        final View view = parent.getChildAt(pos);

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The line starts just below the child's bottom margin, inside the bottom offset that
        // getItemOffsets reserved.
        final int top = view.getBottom() + params.bottomMargin;
        final int bottom = top + divider.getIntrinsicHeight();
        final int left = view.getLeft() - params.leftMargin;
        // Extending by the divider width fills the corner where this line meets the child's
        // vertical line.
        final int right = view.getRight() + params.rightMargin + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    private void drawVerticalLine(Canvas c, RecyclerView parent, int pos) {
        final View view = parent.getChildAt(pos);

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int top = view.getTop() - params.topMargin;
        // Extending by the divider height fills the same corner from the vertical side.
        final int bottom = view.getBottom() + params.bottomMargin + divider.getIntrinsicHeight();
        final int left = view.getRight() + params.rightMargin;
        final int right = left + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    //設定items的偏移量与边界情况的处理：
    //RV在展示元素的时候，会调用到该方法.所以我们可以通过outRect参数来定制每个元素的偏移位置.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // This is the span count for either orientation. The cast throws ClassCastException if the
        // list does not use a grid layout manager.
        int verticalSpanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        int itemPosition =  parent.getChildLayoutPosition(view);

        // A position whose (position + 1) is a multiple of the span count is the last cell in its
        // span group. For example, with span 3, positions 2, 5 and 8 get only a bottom gap and no
        // right gap.
        if (orientation == GridLayoutManager.VERTICAL && (itemPosition + 1) % verticalSpanCount == 0) { //是最後一個
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else if(orientation == GridLayoutManager.HORIZONTAL && (itemPosition + 1) % verticalSpanCount == 0) {
            // In a horizontal grid, the last cell of each column gets only a right gap.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    //系統會在處理完內容之後
    //藉由 onDraw 及 onDrawOver 讓我們可以在畫面上繪製額外的資訊
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This counts only attached children, so i indexes visible children rather than adapter
        // positions.
        int itemCount = parent.getChildCount();

        //如果每行最大元素超過元素個數
        int verticalSpanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        // Gives the index of the first child in the last group. For example, 7 children with span
        // 3 gives 7 - 1 = 6, and 6 children gives 6 - 3 = 3.
        int lastRowStart = (itemCount % verticalSpanCount == 0) ? (itemCount - verticalSpanCount) : (itemCount - (itemCount % verticalSpanCount));

        for (int i = 0; i < itemCount; i++) {
            boolean drawDividerH = true;
            // This mirrors getItemOffsets: the last cell of a row in a vertical grid has no right
            // gap, so it gets no vertical line.
            boolean drawDividerV = !(orientation == GridLayoutManager.VERTICAL && (i + 1) % verticalSpanCount == 0);

            //如果最後一列不用顯示水平邊框
            //橫排跟直排不同
            if (!showBottomLine && orientation == GridLayoutManager.VERTICAL && i >= lastRowStart)
                drawDividerH = false;

            if (!showBottomLine && orientation == GridLayoutManager.HORIZONTAL && (i + 1) % verticalSpanCount == 0)
                drawDividerH = false;

            // In a horizontal grid, children in the last group get no vertical line.
            if (orientation == GridLayoutManager.HORIZONTAL && i >= lastRowStart)
                drawDividerV = false;

            if (drawDividerH) //showBottomLine
                drawHorizontalLine(c, parent, i);

            if (drawDividerV)
                drawVerticalLine(c, parent, i);
        }
    }



    /**
     * Read on each onDraw pass; it has no effect on the offsets.
     */
    public void setShowBottomLine(boolean showBottomLine) {this.showBottomLine = showBottomLine;}
}
