/*
 * Binds ExploreActivity's tab layout, pager and search view to the views with those ids, and
 * clears them again. The one-argument constructor searches the activity window's decor view, and
 * the two-argument one searches any root it is given. Each lookup throws if the id is missing or
 * the view has the wrong type. unbind nulls the fields and drops the target, so a second call
 * throws IllegalStateException.
 */
package com.dorbevan.explore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;

public class ExploreActivity_ViewBinding implements Unbinder {
  private ExploreActivity target;

  @UiThread
  public ExploreActivity_ViewBinding(ExploreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExploreActivity_ViewBinding(ExploreActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.explore_search_view, "field 'searchView'", ExploreSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.searchView = null;
  }
}
