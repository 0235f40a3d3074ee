/*
 * Binds TimelineView's annotated fields to child views found by id under a source view. The
 * constructor fills all five fields and throws if a required view is missing or has the wrong
 * type. unbind nulls them again and may run only once.
 */
package com.dorbevan.timeline.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;

public class TimelineView_ViewBinding implements Unbinder {
  private TimelineView target;

  @UiThread
  public TimelineView_ViewBinding(TimelineView target) {
    // TimelineView serves as its own view root, so it is both the target and the source of the
    // lookups.
    this(target, target);
  }

  @UiThread
  public TimelineView_ViewBinding(TimelineView target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", GalleryRecyclerView.class);
    target.mixTitle = Utils.findRequiredViewAsType(source, R.id.mix_title, "field 'mixTitle'", TextView.class);
    target.mixTags = Utils.findRequiredViewAsType(source, R.id.mix_tags, "field 'mixTags'", TextView.class);
    target.timelineTitle = Utils.findRequiredViewAsType(source, R.id.home_gallery_title_tv, "field 'timelineTitle'", TextView.class);
    // emptyView is typed as plain View, so it needs no cast check.
    target.emptyView = Utils.findRequiredView(source, R.id.gallery_empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineView target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mixTitle = null;
    target.mixTags = null;
    target.timelineTitle = null;
    target.emptyView = null;
  }
}
