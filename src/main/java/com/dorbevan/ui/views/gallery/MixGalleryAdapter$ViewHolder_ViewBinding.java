/*
 * Wires the views of one gallery item into its holder's fields and clears them again on unbind.
 * The constructor looks up the image view and the play button under the source view and throws if
 * either is absent.
 */
package com.dorbevan.ui.views.gallery;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class MixGalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MixGalleryAdapter.ViewHolder target;

  @UiThread
  public MixGalleryAdapter$ViewHolder_ViewBinding(MixGalleryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.gallery_imageview, "field 'imageView'", SimpleDraweeView.class);
    target.playButton = Utils.findRequiredView(source, R.id.play_button, "field 'playButton'");
  }

  @Override
  public void unbind() {
    MixGalleryAdapter.ViewHolder target = this.target;
    // A second unbind is rejected rather than ignored, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before nulling its fields turns any later unbind call into the exception
    // above.
    this.target = null;

    target.imageView = null;
    target.playButton = null;
  }
}
