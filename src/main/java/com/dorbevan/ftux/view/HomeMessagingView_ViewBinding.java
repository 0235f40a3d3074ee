/*
 * Connects HomeMessagingView to its child views: it fills the title, message and action button
 * fields and routes taps on the close button to onClickCloseMessage. unbind releases those fields
 * and the close button's click listener.
 */
package com.dorbevan.ftux.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbevan.R;

public class HomeMessagingView_ViewBinding implements Unbinder {
  private HomeMessagingView target;

  private View closeMessageButton;

  @UiThread
  public HomeMessagingView_ViewBinding(HomeMessagingView target) {
    // The view itself serves as the root under which its children are looked up.
    this(target, target);
  }

  @UiThread
  public HomeMessagingView_ViewBinding(final HomeMessagingView target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.home_message_title, "field 'titleView'", TextView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.home_message_text, "field 'messageView'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.close_message_button, "method 'onClickCloseMessage'");
    closeMessageButton = view;
    // The debouncing listener ignores further clicks that arrive before the main thread has run
    // again after the first, so a fast double tap reaches onClickCloseMessage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCloseMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeMessagingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.messageView = null;
    target.actionButton = null;

    // The close button is the only view given a listener here, so it is the only one detached. The
    // other views are simply set to null.
    closeMessageButton.setOnClickListener(null);
    closeMessageButton = null;
  }
}
