/*
 * Wires a placeholder row by storing its number TextView in the holder's viewNumber field, and
 * sets that field back to null on unbind.
 */
package com.dorbevan.ftux.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;

public class ArtistsAdapter$PlaceholderViewHolder_ViewBinding implements Unbinder {
  private ArtistsAdapter.PlaceholderViewHolder target;

  @UiThread
  public ArtistsAdapter$PlaceholderViewHolder_ViewBinding(
      ArtistsAdapter.PlaceholderViewHolder target, View source) {
    this.target = target;

    // Throws if the placeholder layout has no view_number view that is a TextView.
    target.viewNumber = Utils.findRequiredViewAsType(source, R.id.view_number, "field 'viewNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistsAdapter.PlaceholderViewHolder target = this.target;
    // A second unbind throws, because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewNumber = null;
  }
}
