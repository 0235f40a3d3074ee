/*
 * Wires an artist grid row: the constructor finds the image, name and go-away image under the
 * row's root view and stores them in the holder's fields, and unbind sets those fields back to
 * null.
 */
package com.dorbevan.ftux.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ArtistsAdapter$ArtistViewHolder_ViewBinding implements Unbinder {
  private ArtistsAdapter.ArtistViewHolder target;

  @UiThread
  public ArtistsAdapter$ArtistViewHolder_ViewBinding(ArtistsAdapter.ArtistViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the row layout lacks the id or the view found there has a different
    // type.
    target.artistImage = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'artistImage'", SimpleDraweeView.class);
    target.artistName = Utils.findRequiredViewAsType(source, R.id.artist_name, "field 'artistName'", TextView.class);
    target.goAwayImage = Utils.findRequiredViewAsType(source, R.id.go_away, "field 'goAwayImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistsAdapter.ArtistViewHolder target = this.target;
    // A second unbind is rejected here, because the first one set target to null before clearing
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.artistImage = null;
    target.artistName = null;
    target.goAwayImage = null;
  }
}
