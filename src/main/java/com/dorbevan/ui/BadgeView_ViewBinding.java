/*
 * Binds BadgeView's badgeText field to the required badge_text view and clears it again on unbind.
 */
package com.dorbevan.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;

public class BadgeView_ViewBinding implements Unbinder {
  private BadgeView target;

  @UiThread
  public BadgeView_ViewBinding(BadgeView target) {
    this(target, target);
  }

  @UiThread
  public BadgeView_ViewBinding(BadgeView target, View source) {
    this.target = target;

    // Fails at bind time if the view has no badge_text TextView, since the view is looked up as
    // required.
    target.badgeText = Utils.findRequiredViewAsType(source, R.id.badge_text, "field 'badgeText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BadgeView target = this.target;
    // A second unbind throws, because the target reference is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.badgeText = null;
  }
}
