package com.dorbevan.ui.views.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * The support SwipeRefreshLayout only asks its direct child whether it can scroll up. Here the
 * scrolling list may sit deeper (e.g. inside a FrameLayout with an empty view), so the pull only
 * starts a refresh when no visible scrolling view inside can scroll up any more.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp() || anyCanScrollUp(this);
    }

    private static boolean anyCanScrollUp(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            // A scrolling container answers for its own content, so its items are not searched.
            boolean scrollingContainer = child instanceof RecyclerView
                    || child instanceof AbsListView
                    || child instanceof ScrollView;
            if (!scrollingContainer && child instanceof ViewGroup && anyCanScrollUp((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }
}
