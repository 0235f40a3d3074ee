/*
 * Builds and binds one track row for a mix card list, reusing a recycled row through a holder kept
 * in the row's tag. getView inflates the layout only when no convertView is given; otherwise it
 * reads the holder back from the tag. It then fills in the title, album, annotation, artist name
 * or performer, artist image and favourite star from the Track, and it clears or hides any field
 * the track lacks so that a recycled row shows no stale data. Tapping the star flips its selected
 * state at once and then passes the track to the listener.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Track;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.MixListTrackActionListener;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

public class MixCardTrackView implements ListItem {

    private final Context mContext;
    private final Track mTrack;
    private final MixListTrackActionListener mListener;
    /**
     * Shown with a trailing dot, so 3 becomes "3.".
     */
    private final int mTrackNumber;

    public MixCardTrackView(Context mContext, Track mTrack, MixListTrackActionListener mListener, int mTrackNumber) {
        this.mContext = mContext;
        this.mTrack = mTrack;
        this.mListener = mListener;
        this.mTrackNumber = mTrackNumber;
    }

    @Override
    public int getViewType() {
        // Every track row reports the same LIST_ITEM ordinal, so the adapter may pass in a
        // convertView built by another item of this type; the tag cast below relies on that.
        return BasicArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater li, View convertView, ViewGroup parent) {
        View row = convertView;
        TrackListItem holder;
        // The first bind of a fresh row looks up the views and applies fonts only once. It then
        // stores the holder in the tag so that later binds of a recycled row skip findViewById.
        if (convertView == null) {
            row = li.inflate(R.layout.mix_card_track_item, parent, false);
            holder = new TrackListItem();
            holder.number = (TextView)row.findViewById(R.id.track_number);
            holder.trackName = (TextView)row.findViewById(R.id.track_title);
            holder.artistName = (TextView)row.findViewById(R.id.track_artist);
            holder.albumName = (TextView)row.findViewById(R.id.track_album);
            holder.artistDescription = (TextView)row.findViewById(R.id.track_artist_description);
            holder.favButton = (ImageView)row.findViewById(R.id.track_fav_button);
            holder.artistImage = (SimpleDraweeView)row.findViewById(R.id.track_artist_image);

            // Apply fonts
            FontProvider.setFont(FontProvider.Font.BOLD, holder.number, holder.trackName);
            FontProvider.setFont(FontProvider.Font.REGULAR, holder.artistName, holder.artistDescription);
            FontProvider.setFont(FontProvider.Font.LIGHTITALIC, holder.albumName);

            row.setTag(holder);
        } else {
            holder = (TrackListItem) row.getTag();
        }

        // A reused row whose tag holds no holder is returned as it is, without binding.
        if(holder == null) return row;

        // With a null track, the text fields keep whatever the recycled row showed; only the
        // number and click listener are set.
        if(mTrack != null) {

            // Add the track name
            if(!TextUtils.isEmpty(mTrack.name)) {
                // Empty or null names become "" so that a recycled row's old title is cleared.
                holder.trackName.setText(mTrack.name.trim());
            }
            else {
                holder.trackName.setText("");
            }

            // Add the album name
            if(!TextUtils.isEmpty(mTrack.release_name)) {
                holder.albumName.setText(mTrack.release_name.trim());
                holder.albumName.setVisibility(View.VISIBLE);
            }
            else {
                // An empty album hides the view; its old text stays but is not shown, and it is
                // overwritten before the view becomes visible again.
                holder.albumName.setVisibility(View.GONE);
            }

            // Add the artist description
            if(!TextUtils.isEmpty(mTrack.track_annotation)) {
                holder.artistDescription.setText(mTrack.track_annotation);
                holder.artistDescription.setVisibility(View.VISIBLE);
            }
            else {
                holder.artistDescription.setText("");
                holder.artistDescription.setVisibility(View.GONE);
            }

            // Add the artist name
            if(mTrack.artist_details != null) {

                if(!TextUtils.isEmpty(mTrack.artist_details.name)) {
                    holder.artistName.setText(mTrack.artist_details.name.trim());
                }
                else {
                    holder.artistName.setText("");
                }

                // Requests an Imgix image sized 100; otherwise the image is set to null so that a
                // recycled row does not keep the previous artist's picture.
                if (mTrack.artist_details.hasImgixUrl()) {
                    Imgix imgix = Imgix.build(mContext, mTrack.artist_details, 100);
                    holder.artistImage.setImageURI(Uri.parse(imgix.toString()));
                }
                else {
                    holder.artistImage.setImageURI((Uri) null);
                }
            }
            else {
                holder.artistImage.setImageURI((Uri) null);
                // Without artist details, the performer string is used as the artist name, or ""
                // if it is null.
                holder.artistName.setText(mTrack.performer != null ? mTrack.performer.trim() : "");
            }

            // Fav button
            if (mTrack.faved_by_current_user) {
                setFavButton(holder.favButton);
            } else {
                unsetFavButton(holder.favButton);
            }
        }

        holder.number.setText(String.valueOf(mTrackNumber) + ".");

        // The final copy lets the anonymous click listener capture the holder.
        final TrackListItem holder2 = holder;
        // Replaced on every bind so that the click acts on this item's track. The star toggles
        // locally before the listener is told; mTrack.faved_by_current_user itself is not changed
        // here.
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavButton(holder2.favButton);
                if(mListener != null) {
                    mListener.onTrackFavorited(mTrack);
                }
            }
        });

        return row;
    }

    private boolean isSoundCloud(String id) {
        // True only for "sc-" followed by at least one character: "sc-42" gives true, while "sc-"
        // or "abc" gives false.
        if(!TextUtils.isEmpty(id) && id.startsWith("sc-") && !TextUtils.isEmpty(id.substring(3))) {
            return true;
        }
        return false;
    }

    /**
     * The view's selected flag is what toggleFavButton reads, so the flag and the drawable must
     * always change together.
     */
    private void setFavButton(ImageView button) {
        button.setSelected(true);
        button.setImageResource(R.drawable.star_selected);
    }

    private void unsetFavButton(ImageView button) {
        button.setSelected(false);
        button.setImageResource(R.drawable.star_unselected);
    }

    /**
     * The tracker event fires only when the star is turned on, not when it is turned off. The cast
     * requires the application context to be a DorbevanApp.
     */
    private void toggleFavButton(ImageView button) {
        if (button.isSelected()) {
            unsetFavButton(button);
        } else {
            ((DorbevanApp)mContext.getApplicationContext()).getTracker().favoritedTrack();
            setFavButton(button);
        }
    }

    private static class TrackListItem {

        TextView number;
        TextView trackName;
        TextView artistName;
        TextView artistDescription;
        SimpleDraweeView artistImage;
        ImageView favButton;
        TextView albumName;
    }
}
