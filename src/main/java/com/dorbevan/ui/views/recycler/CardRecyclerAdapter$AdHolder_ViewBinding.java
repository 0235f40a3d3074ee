/*
 * Binds an AdHolder's ad container and placeholder text to views found in the item view, then
 * clears them again. The constructor must run first; unbind may run once, since it nulls the
 * target.
 */
package com.dorbevan.ui.views.recycler;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;

public class CardRecyclerAdapter$AdHolder_ViewBinding implements Unbinder {
  private CardRecyclerAdapter.AdHolder target;

  @UiThread
  public CardRecyclerAdapter$AdHolder_ViewBinding(CardRecyclerAdapter.AdHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view with that id is missing or of another type, so a
    // changed layout fails on binding.
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.mainAdLayout, "field 'adContainer'", ViewGroup.class);
    target.adPlaceholderText = Utils.findRequiredViewAsType(source, R.id.no_ad_text, "field 'adPlaceholderText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardRecyclerAdapter.AdHolder target = this.target;
    // A second unbind call finds the target already nulled and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainer = null;
    target.adPlaceholderText = null;
  }
}
