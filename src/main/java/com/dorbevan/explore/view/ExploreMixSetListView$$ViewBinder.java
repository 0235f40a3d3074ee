/*
 * Fills ExploreMixSetListView's listView and progressBar fields by looking up their ids in a
 * source through ButterKnife's Finder, and clears both fields on unbind.
 */
package com.dorbevan.explore.view;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dorbevan.R;

public class ExploreMixSetListView$$ViewBinder<T extends ExploreMixSetListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // description is used in that failure message.
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.listView = finder.castView(view, android.R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.list_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.list_progress_bar, "field 'progressBar'");
  }

  /**
   * After unbind, both fields are null, so any later call in the view that touches the list or
   * progress bar would hit null.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.progressBar = null;
  }
}
