/*
 * RecyclerView that remembers the horizontal velocity of its most recent fling, so the timeline's
 * paging scroll listener can pick a snap direction.
 */
package com.dorbevan.ui.views.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TimelineRecyclerView extends RecyclerView {

    private int lastXVelocity = 0;

    public TimelineRecyclerView(Context context) {
        super(context);
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only flings update this value; a drag that ends without a fling leaves the previous
        // velocity in place.
        lastXVelocity = velocityX;
        return super.fling(velocityX, velocityY);
    }

    int getLastXVelocity() {
        return lastXVelocity;
    }
}
