/*
 * Each call to onOverScrolled is forwarded, with the position before and after, to the one
 * listener set, if any; the horizontal clamp flag is not passed on.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll step to a listener, including whether the step was
 * clamped at the top or bottom edge of the content.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY, boolean clampedY);
    }

    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The old position is read before super applies the new one; read afterwards, old and new
        // would match.
        int oldX = getScrollX();
        int oldY = getScrollY();
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, scrollX, scrollY, oldX, oldY, clampedY);
        }
    }
}
