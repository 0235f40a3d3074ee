/*
 * Binds nine view fields of ExploreFilterListView to children found by resource id under a source
 * view, and clears them again on unbind. Every lookup is required: Butter Knife's Utils throws if
 * an id is missing or, for the typed lookups, if the view has the wrong class, and the quoted
 * description names the field in that error. unbind works once per binding, nulling each field it
 * set, and a second call throws.
 */
package com.dorbevan.explore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.dorbevan.timeline.view.GalleryRecyclerView;
import com.dorbevan.ui.views.FlowLayout;
import com.dorbevan.ui.views.ObservableScrollView;

public class ExploreFilterListView_ViewBinding implements Unbinder {
  private ExploreFilterListView target;

  @UiThread
  public ExploreFilterListView_ViewBinding(ExploreFilterListView target) {
    // With no separate source, the ids are searched in the target's own view hierarchy.
    this(target, target);
  }

  @UiThread
  public ExploreFilterListView_ViewBinding(ExploreFilterListView target, View source) {
    this.target = target;

    target.loadingMoreView = Utils.findRequiredView(source, R.id.tags_loading_more, "field 'loadingMoreView'");
    target.tagsScrollView = Utils.findRequiredViewAsType(source, R.id.filters_scrollview, "field 'tagsScrollView'", ObservableScrollView.class);
    target.tagsContainer = Utils.findRequiredViewAsType(source, R.id.filters_grid, "field 'tagsContainer'", FlowLayout.class);
    target.loadingView = Utils.findRequiredView(source, R.id.tags_loading_view, "field 'loadingView'");
    // The empty view is found by the platform id android.R.id.empty, not by an app resource id.
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.mixSetLayout = Utils.findRequiredViewAsType(source, R.id.mix_set_layout, "field 'mixSetLayout'", ViewGroup.class);
    target.mixGalleryView = Utils.findRequiredViewAsType(source, R.id.mix_set_gallery, "field 'mixGalleryView'", GalleryRecyclerView.class);
    target.mixTitle = Utils.findRequiredViewAsType(source, R.id.mix_title, "field 'mixTitle'", TextView.class);
    target.mixTags = Utils.findRequiredViewAsType(source, R.id.mix_tags, "field 'mixTags'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreFilterListView target = this.target;
    // Clearing this.target before the fields are nulled is what makes a second unbind call throw
    // instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingMoreView = null;
    target.tagsScrollView = null;
    target.tagsContainer = null;
    target.loadingView = null;
    target.emptyView = null;
    target.mixSetLayout = null;
    target.mixGalleryView = null;
    target.mixTitle = null;
    target.mixTags = null;
  }
}
