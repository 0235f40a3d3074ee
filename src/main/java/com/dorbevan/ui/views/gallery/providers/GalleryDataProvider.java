/*
 * Abstract source of mixes for the gallery. Subclasses supply the list, a hash of its contents,
 * the centre position, per-item titles and mix sets, and paging hooks that decide when a position
 * is near either end and then load more items in the future or past direction. Outside code reads
 * the list through getDataCopy rather than getData.
 */
package com.dorbevan.ui.views.gallery.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.v3.MixSet;
import com.dorbevan.ui.views.gallery.GalleryView;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryDataProvider {
    public abstract boolean isNearEnd(int position, GalleryView.Direction direction);
    public abstract boolean canLoadMoreFuture();
    public abstract void loadMoreFuture();
    public abstract boolean isNearStart(int position, GalleryView.Direction direction);
    public abstract boolean canLoadMorePast();
    public abstract void loadMorePast();

    @Nullable
    public abstract String getTitleText(final int position, final Mix mix);

    @NonNull
    protected abstract List<Mix> getData();

    @NonNull
    public abstract String getDataHash();

    public abstract int getCentralPosition();

    @NonNull
    public List<Mix> getDataCopy() {
        // A new ArrayList, so callers can add, remove or reorder their copy without touching the
        // provider's list; the Mix objects inside are still shared.
        return new ArrayList<>(getData());
    }

    @Nullable
    public abstract  MixSet getMixset(final Mix mix);


}
