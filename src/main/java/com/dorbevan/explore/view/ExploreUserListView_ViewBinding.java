/*
 * Looks up the list and the progress bar inside a source view, stores them on the target's fields,
 * and clears them on unbind(). The one-argument constructor searches the target view itself.
 */
package com.dorbevan.explore.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;

/**
 * Binds ExploreUserListView's list and progress bar from the view's own layout; unbind() sets them back to
 * null.
 */
public class ExploreUserListView_ViewBinding implements Unbinder {
  private ExploreUserListView target;

  @UiThread
  public ExploreUserListView_ViewBinding(ExploreUserListView target) {
    this(target, target);
  }

  @UiThread
  public ExploreUserListView_ViewBinding(ExploreUserListView target, View source) {
    this.target = target;

    // The list uses the platform id android.R.id.list, not an app id; a missing view or one of
    // another type throws at bind time with the field name in the message.
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExploreUserListView target = this.target;
    // A second unbind() throws instead of passing silently; the binding drops its own target
    // reference before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressBar = null;
  }
}
