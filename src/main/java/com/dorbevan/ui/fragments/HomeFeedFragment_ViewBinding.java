/*
 * Looks up the fragment's recycler view and swipe layout in an inflated view and assigns them to
 * the fragment's fields; unbind sets both back to null. The fragment runs this through
 * ButterKnife.bind in onViewCreated.
 */
package com.dorbevan.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.dorbevan.ui.views.recycler.PageableRecyclerView;
import com.dorbevan.ui.views.swipe.SwipeRefreshLayout;

public class HomeFeedFragment_ViewBinding implements Unbinder {
  private HomeFeedFragment target;

  @UiThread
  public HomeFeedFragment_ViewBinding(HomeFeedFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name goes into
    // the error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", PageableRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFeedFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
