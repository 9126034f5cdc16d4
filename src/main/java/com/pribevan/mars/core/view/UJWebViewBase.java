/*
 * Extends WebView to report scrolling. Each scroll change goes to an optional scroll listener, and
 * an optional bottom listener fires on every scroll change that leaves at most bottomThreshold
 * pixels of content below the viewport.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class UJWebViewBase extends WebView {

    private OnScrollChangedListener scrollChangedListener = null;
    private OnBottomReachedListener scrollListener = null;
    /**
     * Pixels of content remaining below the viewport at which the bottom listener fires; 0 means
     * only an exact bottom.
     */
    private int bottomThreshold = 0;

    public UJWebViewBase(Context context) {
        super(context);
    }

    public UJWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UJWebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener, int iBottomThreshold) {
        this.scrollListener = listener;
        this.bottomThreshold = iBottomThreshold;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }

        if (scrollListener != null) {
            // Example: a range of 2000, t of 1150 and height of 800 give a bottom of 1950, leaving
            // 50 pixels. A threshold of 50 fires; 40 does not.
            int contentHeight = computeVerticalScrollRange();
            int currentBottom = t + getHeight();

            // No latch is kept, so the listener fires again on each further scroll change inside
            // the threshold.
            if (contentHeight - currentBottom <= this.bottomThreshold) {
                scrollListener.onBottomReached(this);
            }
        }
    }

    public interface OnBottomReachedListener {
        void onBottomReached(WebView view);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }
}
