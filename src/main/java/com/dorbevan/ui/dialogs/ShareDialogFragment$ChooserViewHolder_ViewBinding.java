/*
 * Binds the share chooser row's TextView from the row view and clears it again on unbind.
 */
package com.dorbevan.ui.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShareDialogFragment$ChooserViewHolder_ViewBinding implements Unbinder {
  private ShareDialogFragment.ChooserViewHolder target;

  @UiThread
  public ShareDialogFragment$ChooserViewHolder_ViewBinding(ShareDialogFragment.ChooserViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row has no android.R.id.text1 view or that view is not a TextView. The string
    // names the field in that error.
    target.textView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDialogFragment.ChooserViewHolder target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
