/*
 * Darkens a button's image while a finger is held on it, and fires onRelease only when the finger
 * lifts inside the view's bounds. ACTION_DOWN records those bounds in parent coordinates and
 * ACTION_MOVE tests each new position against them to add or remove the tint. ACTION_UP and
 * ACTION_CANCEL clear the stored bounds so the next press starts fresh. Tinting does nothing until
 * setTargetImage has been called and the image has a drawable.
 */
package com.pribevan.mars.view.event;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Touch listener for the navigation back and exit buttons of a frame. The target image is darkened
 * while pressed, and onRelease runs when the touch ends inside the button.
 */
public class NavigationButtonOnTouchListener implements View.OnTouchListener {

    public enum ButtonType {
        Back,
        Exit
    }

    /**
     * Semi-transparent black with alpha 0x77, applied with SRC_ATOP, so only the drawable's opaque
     * pixels darken and transparent areas stay clear.
     */
    private final int pressedColor = 0x77000000;
    private AppCompatImageView targetImage;
    private Rect touchBounds;

    public void setTargetImage(AppCompatImageView image) {
        this.targetImage = image;
    }

    /**
     * Called when the touch is released inside the button. Subclasses chain with super.onRelease().
     */
    public void onRelease() {
        clearTint();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getLeft and getTop are in parent coordinates while the event's X and Y are
                // relative to the view, so the later checks add the view's left and top. Example:
                // a view at left 10 with width 100 gives bounds 10 to 110. An x of 99.7 truncates
                // to 99, is tested as 109 and is inside. An x of 100 is tested as 110 and is
                // outside, because Rect excludes its right edge.
                touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                tint();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchBounds != null && touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    tint();
                } else {
                    clearTint();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchBounds != null && touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    onRelease();
                } else {
                    clearTint();
                }
                // Cleared so that a MOVE or UP without a new DOWN fails the null check and only
                // clears the tint.
                touchBounds = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearTint();
                touchBounds = null;
                return true;
        }
        // Actions not handled above, such as extra pointers going down, are not consumed.
        return false;
    }

    private void tint() {
        if (targetImage == null || targetImage.getDrawable() == null)
            return;
        Drawable drawable = targetImage.getDrawable();
        drawable.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
        drawable.invalidateSelf();
    }

    private void clearTint() {
        if (targetImage == null || targetImage.getDrawable() == null)
            return;
        Drawable drawable = targetImage.getDrawable();
        drawable.clearColorFilter();
        drawable.invalidateSelf();
    }
}
