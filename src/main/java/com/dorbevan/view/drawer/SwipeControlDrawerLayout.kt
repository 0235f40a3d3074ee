/*
 * Drawer layout that, while swipeAllowed is off, passes touch events to the parent class only when
 * drawerView is non-null and o accepts it, and otherwise withholds them.
 */
package com.dorbevan.view.drawer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import t0.a_2

/**
 * Controls whether or not the drawer can be swiped out.
 */
public class SwipeControlDrawerLayout(context: Context, attrs: AttributeSet?) : a_2(context, attrs, 0) {
    companion object {
        /**
         * Shared by every instance, since it lives in the companion object.
         */
        public var swipeAllowed = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if(!swipeAllowed) {
            val drawerView = e(Gravity.START or Gravity.LEFT)

            if(drawerView != null && o(drawerView))
                super.onInterceptTouchEvent(ev)
            else
                false
        } else
            super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if(!swipeAllowed) {
            val drawerView = e(Gravity.START or Gravity.LEFT)

            if(drawerView != null && o(drawerView)) {
                super.onTouchEvent(ev)
                // True is returned whatever the parent returns, so this view keeps receiving the
                // rest of the gesture.
                true
            } else
                false
        } else {
            super.onTouchEvent(ev)
            true
        }
    }
}
