/*
 * Feeds a RecyclerView grid of artists that is padded with numbered placeholder rows up to a set
 * minimum. A position inside the artist list shows an artist and a later one shows a placeholder,
 * so the row count is the larger of the two sizes. The setters and add/remove methods only change
 * state and never notify the RecyclerView. notifyInserted and notifyRemoved then pick either a
 * range change or a real insert or removal, depending on whether the placeholders hide the change
 * in row count.
 */
package com.dorbevan.ftux.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorbevan.R;
import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.framework.view.ViewBinder;
import com.dorbevan.framework.view.ViewHolder;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ArtistsAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final int VIEW_TYPE_ARTIST = 0;
    private static final int VIEW_TYPE_PLACEHOLDER = 1;
    private List<Artist> artists;
    /**
     * Starts as a no-op so clicks do nothing before a listener is set, and a null set later is
     * checked at click time.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(Artist artist, ArtistViewHolder viewHolder) {
        }
    };
    /**
     * Minimum number of rows. Positions past the last artist, up to this count, render as
     * placeholders.
     */
    private int placeholderCount = 0;

    private boolean showGoAways = false;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_ARTIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_placeholder_item, parent, false);
            return new PlaceholderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_grid_item, parent, false);
            return new ArtistViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ensureArtists();

        if (getItemViewType(position) != VIEW_TYPE_ARTIST) {
            final PlaceholderViewHolder viewHolder = (PlaceholderViewHolder) holder;
            // The adapter position is the bound value, so the placeholder shows its 1-based slot
            // number.
            viewHolder.getBinder().bind(position, viewHolder.itemView);
        } else {
            final Artist artist = artists.get(position);
            final ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
            artistViewHolder.getBinder().bind(artist, artistViewHolder.itemView);
            // The listener is reattached on every bind, so a recycled row reports the artist it
            // now shows, not the one it held before.
            artistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(artist, artistViewHolder);
                    }
                }
            });

            // Visibility is set only during bind, so a setShowGoAways change reaches only rows
            // bound afterwards.
            artistViewHolder.goAwayImage.setVisibility(showGoAways ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the artist count are placeholders. With 2 artists and
        // placeholderCount 5, positions 0 and 1 are artists and 2 to 4 are placeholders numbered 3
        // to 5. This reads artists directly, so it relies on the list already existing.
        if (position > artists.size() - 1) {
            return VIEW_TYPE_PLACEHOLDER;
        } else {
            return VIEW_TYPE_ARTIST;
        }
    }

    @Override
    public int getItemCount() {
        ensureArtists();
        // Placeholders only pad the grid: 7 artists with placeholderCount 5 gives 7 rows, and 2
        // artists gives 5.
        return Math.max(placeholderCount, artists.size());
    }

    public int getArtistCount() {
        ensureArtists();
        return artists.size();
    }

    public void setPlaceholderCount(int placeholderCount) {
        this.placeholderCount = placeholderCount;
    }

    public void setShowGoAways(boolean showGoAways) {
        this.showGoAways = showGoAways;
    }

    /**
     * Copies the given list so later changes by the caller do not reach the adapter.
     */
    public void setArtists(List<Artist> artists) {
        this.artists = new ArrayList<>(artists);
    }

    public void addArtist(Artist artist) {
        ensureArtists();
        artists.add(artist);
    }

    public void addArtist(int location, Artist artist) {
        ensureArtists();
        artists.add(location, artist);
    }

    public void notifyInserted(int newPosition) {
        // While the artists fit the placeholder range the rows already exist: those from
        // newPosition to the last artist only change
        if (getArtistCount() <= placeholderCount) {
            // With placeholderCount 5, inserting at 1 so that 3 artists remain changes rows 1 and
            // 2. With 6 artists after the insert, the row count grows from 5 to 6 and
            // notifyItemInserted applies.
            notifyItemRangeChanged(newPosition, getArtistCount() - newPosition);
        } else {
            notifyItemInserted(newPosition);
        }
    }

    public void removeArtist(Artist artist) {
        ensureArtists();
        artists.remove(artist);
    }

    public void removeArtist(int position) {
        ensureArtists();
        // Positions outside the list are ignored rather than throwing.
        if (position >= 0 && position < artists.size()) {
            artists.remove(position);
        }
    }

    /**
     * Call after removing at position. While the artists fit the placeholder range the rows from
     * position on move up and the last one turns back into a placeholder, so the item count does
     * not drop.
     */
    public void notifyRemoved(int position) {
        if (getArtistCount() < placeholderCount) {
            // With placeholderCount 5, removing at 1 so that 2 artists remain refreshes rows 1 to
            // 4. Going from 6 artists to 5 drops the row count from 6 to 5, so notifyItemRemoved
            // applies.
            notifyItemRangeChanged(position, placeholderCount - position);
        } else {
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The next ensureArtists starts from an empty list, which leaves only placeholderCount
        // rows.
        artists = null;
    }

    private void ensureArtists() {
        if (artists == null) {
            artists = new ArrayList<>();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public static class ArtistViewHolder extends ViewHolder<ViewBinder<Artist, View>> {
        @BindView(R.id.artist_image)
        SimpleDraweeView artistImage;
        @BindView(R.id.artist_name)
        TextView artistName;
        @BindView(R.id.go_away)
        ImageView goAwayImage;

        private final ViewBinder<Artist, View> binder = new ViewBinder<Artist, View>() {
            @Override
            public void bind(Artist artist, View view) {
                artistName.setText(artist.getName());
                // Artists with an Imgix URL get an image built by Imgix. Otherwise the image is
                // reset to null, so a recycled row does not keep the previous artist's picture.
                if (artist.hasImgixUrl()) {
                    final Imgix imgix = Imgix.build(getContext(), artist, 150);
                    artistImage.setImageURI(Uri.parse(imgix.toString()));
                } else {
                    artistImage.setImageURI((Uri) null);
                }

                FontProvider.setFont(FontProvider.Font.BOLD, artistName);
            }
        };

        public ArtistViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public ViewBinder<Artist, View> getBinder() {
            return binder;
        }
    }

    public interface OnClickListener {
        void onClick(Artist artist, ArtistViewHolder viewHolder);
    }

    public static class PlaceholderViewHolder extends ViewHolder<ViewBinder<Integer, View>> {
        /**
         * The binder reads viewNumber only when bind runs, so declaring it before the bound field
         * causes no problem.
         */
        private final ViewBinder<Integer, View> binder = new ViewBinder<Integer, View>() {
            @Override
            public void bind(Integer position, View view) {
                viewNumber.setText(String.valueOf(position + 1));
            }
        };
        @BindView(R.id.view_number)
        TextView viewNumber;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public ViewBinder<Integer, View> getBinder() {
            return binder;
        }
    }
}
