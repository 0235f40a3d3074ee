/*
 * Looks up three child views in the source by resource id, casts each to its field's type and
 * stores it on the target's recycler, title and tags fields; unbind clears the same three fields.
 */
package com.dorbevan.ui.views.gallery;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorbevan.ui.views.recycler.GalleryRecyclerView;

public class GalleryView$$ViewBinder<T extends com.dorbevan.ui.views.gallery.GalleryView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the descriptive field string if a view is missing, so binding
    // never leaves these fields silently null.
    view = finder.findRequiredView(source, 2131689792, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<GalleryRecyclerView>castView(view, 2131689792, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, 2131689793, "field 'mMixTitle'");
    target.mMixTitle = finder.<TextView>castView(view, 2131689793, "field 'mMixTitle'");
    view = finder.findRequiredView(source, 2131689794, "field 'mMixTags'");
    target.mMixTags = finder.<TextView>castView(view, 2131689794, "field 'mMixTags'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mMixTitle = null;
    target.mMixTags = null;
  }
}
