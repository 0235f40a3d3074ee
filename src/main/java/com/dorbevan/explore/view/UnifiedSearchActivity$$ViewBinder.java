/*
 * Copies the activity's tab strip, pager and search view out of the bound source into its fields,
 * and clears the same three fields on unbind. Each lookup uses findRequiredView, so a view missing
 * from the layout fails at bind time instead of leaving a null field.
 */
package com.dorbevan.explore.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class UnifiedSearchActivity$$ViewBinder<T extends UnifiedSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689565, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, 2131689565, "field 'tabLayout'");
    view = finder.findRequiredView(source, 2131689798, "field 'viewPager'");
    target.viewPager = finder.castView(view, 2131689798, "field 'viewPager'");
    view = finder.findRequiredView(source, 2131690079, "field 'searchView'");
    target.searchView = finder.castView(view, 2131690079, "field 'searchView'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
    target.searchView = null;
  }
}
