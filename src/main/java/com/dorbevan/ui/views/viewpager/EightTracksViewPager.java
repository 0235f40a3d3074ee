package com.dorbevan.ui.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager whose user swiping can be switched off. While off, it intercepts and consumes every touch,
 * so its pages get no touch events either.
 */
public class EightTracksViewPager extends ViewPager {
  private boolean mSwipeEnabled = true;

  public EightTracksViewPager(Context context) {
    super(context);
  }

  public EightTracksViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * During a fake drag, touches are not intercepted and go on to the pages.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // With swiping disabled, take every event so the pager can't be swiped
    return !mSwipeEnabled || (!isFakeDragging() && super.onInterceptTouchEvent(event));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With swiping disabled, consume the event without paging
    return !mSwipeEnabled || super.onTouchEvent(event);
  }

  public void setSwipeEnabled(boolean swipeEnabled) {
    mSwipeEnabled = swipeEnabled;
  }
}
