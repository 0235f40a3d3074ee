/*
 * Wraps a scroll view with a switch that turns user scrolling off while leaving the view in place.
 * When the switch is off, the view never intercepts touches from its children and does not take up
 * a new gesture itself; when it is on, both calls go to the normal scroll view handling.
 */
package com.dorbevan.ui.views.onboarding;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DumbScrollView extends ScrollView {

    private boolean mScrollable = true;

    public DumbScrollView(Context context) {
        super(context);
    }

    public DumbScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DumbScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Refusing ACTION_DOWN while disabled means the view does not claim the gesture,
                // so its later events are not delivered here.
                return mScrollable && super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        // While disabled, touches always pass on to children instead of being taken as a scroll.
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }
}
