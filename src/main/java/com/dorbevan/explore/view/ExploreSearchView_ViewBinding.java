/*
 * Binds ExploreSearchView's four view fields by resource id and wires the close button's click to
 * cancelSearch, then undoes both on unbind. Every lookup is required, so a missing id or wrong
 * view class throws with the quoted description. The close button is kept in a separate field so
 * unbind can remove its listener after target has been cleared, and a second unbind throws.
 */
package com.dorbevan.explore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.dorbevan.ui.views.SearchView;

public class ExploreSearchView_ViewBinding implements Unbinder {
  private ExploreSearchView target;

  /**
   * Kept apart from target so the listener can still be removed once target is nulled.
   */
  private View searchCancelButtonView;

  @UiThread
  public ExploreSearchView_ViewBinding(ExploreSearchView target) {
    // The single-argument form searches the target's own hierarchy.
    this(target, target);
  }

  @UiThread
  public ExploreSearchView_ViewBinding(final ExploreSearchView target, View source) {
    this.target = target;

    View view;
    target.filterInputLayout = Utils.findRequiredViewAsType(source, R.id.explore_filter_input_layout, "field 'filterInputLayout'", ViewGroup.class);
    target.filterInput = Utils.findRequiredViewAsType(source, R.id.explore_filter_input, "field 'filterInput'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.explore_search_close_button, "field 'searchCancelButton' and method 'cancelSearch'");
    target.searchCancelButton = view;
    searchCancelButtonView = view;
    // Butter Knife's debouncing listener suppresses rapid repeated clicks before calling
    // cancelSearch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.selected_filters_grid, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreSearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterInputLayout = null;
    target.filterInput = null;
    target.searchCancelButton = null;
    target.recyclerView = null;

    // Removing the listener drops the button's reference to the old target through the anonymous
    // class.
    searchCancelButtonView.setOnClickListener(null);
    searchCancelButtonView = null;
  }
}
