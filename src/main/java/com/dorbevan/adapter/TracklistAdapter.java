/*
 * Lists tracks with name, artist and album, a favourite star, and either a SoundCloud button or a
 * store-search button on each row. The first row has its own view type, so the text colour set on
 * it at inflation is not reused on other rows. Tapping the star flips it at once and sends a
 * toggle request when the app data says the user is logged in; otherwise it opens a login dialog.
 * Click listeners are replaced on every bind, so each acts on the track currently shown in its
 * row.
 */
package com.dorbevan.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.ToggleFavTrackRequest;
import com.dorbevan.model.Track;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;

import java.util.ArrayList;

public class TracklistAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_HISTORY = 0;
    private static final int VIEW_TYPE_ACTIVE = 1;

    private LayoutInflater mInflater = null;
    private ArrayList<Track> mListData = null;
    
    private Context mContext;

    /**
     * Text colour applied only to the row at position 0.
     */
    private int activeColor;

    public TracklistAdapter(Context context, ArrayList<Track> trackListData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListData = trackListData;
        activeColor = mContext.getResources().getColor(R.color.default_text);
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields null only when position exceeds the list size, and getView then skips binding.
        return position > mListData.size() ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        // With two view types, the list reuses the coloured position-0 row only for position 0,
        // because getView never resets those colours.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_ACTIVE : VIEW_TYPE_HISTORY;
    }
    
    private static class TrackListItem {
        TextView track;
        TextView artist;
        TextView album;
        TextView buyButton;
        ImageButton favButton;
        ImageButton soundcloudButton;
    }
    
    /**
     * setFavButton and unsetFavButton keep the selected state and the star image in step;
     * toggleFavButton reads the selected state to decide which one to apply.
     */
    private void setFavButton(ImageButton btn) {
        btn.setSelected(true);
        btn.setImageResource(R.drawable.star_selected);
    }
    
    private void unsetFavButton(ImageButton btn) {
        btn.setSelected(false);
        btn.setImageResource(R.drawable.star_unselected);
    }
    
    private void toggleFavButton(ImageButton btn) {
        if (btn.isSelected()) {
            unsetFavButton(btn);
        } else {
            setFavButton(btn);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackListItem holder;
        if (convertView == null) {
            holder = new TrackListItem();
            convertView = mInflater.inflate(R.layout.tracklist_item,null);
            holder.track = (TextView) convertView.findViewById(R.id.tracklist_track);
            holder.artist = (TextView) convertView.findViewById(R.id.tracklist_artist);
            holder.album = (TextView) convertView.findViewById(R.id.tracklist_album);
            holder.favButton = (ImageButton) convertView.findViewById(R.id.tracklist_track_fav_button);
            holder.buyButton = (TextView) convertView.findViewById(R.id.tracklist_buy_button);
            holder.soundcloudButton = (ImageButton) convertView.findViewById(R.id.tracklist_soundcloud_button);
            // Colours are set only here at inflation, which holds up because views of the active
            // type are reused only for position 0.
            if (getItemViewType(position) == VIEW_TYPE_ACTIVE) {
                holder.track.setTextColor(activeColor);
                holder.artist.setTextColor(activeColor);
                holder.album.setTextColor(activeColor);
            }

            convertView.setTag(holder);
        } else {
            holder = (TrackListItem) convertView.getTag();
        }

        final Track track = (Track) getItem(position);

        if (track != null) {

            holder.track.setText(track.name);
            holder.artist.setText(track.performer);
            holder.album.setText(track.release_name);

            // The star is set both ways because a reused holder still shows the previous track's
            // state.
            if (track.faved_by_current_user) {
                setFavButton(holder.favButton);
            } else {
                unsetFavButton(holder.favButton);
            }

            // Final copy so the anonymous listener can reach this row's star.
            final TrackListItem item = holder;
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DorbevanApp.getInstance().getAppData().loggedIn) {
                        // The star is flipped locally before the request is sent, and the
                        // request's callback body is empty, so nothing is done with its response.
                        toggleFavButton(item.favButton);
                        ToggleFavTrackRequest request = new ToggleFavTrackRequest(mContext);
                        request.toggleFavTrack(track.id, new AjaxCallback<Track>() {});
                        DorbevanApp.getInstance().getTracker().favoritedTrack();
                    } else {
                        new LoginDialogBuilder(mContext).create(R.string.login_required_fav).show();
                    }
                }
            });

            // Tracks whose stream source is "match_sc" or "ext_sc" show only the SoundCloud
            // button, which opens track.buy_link; all others show only the buy button. Both
            // visibilities are set each time because the row may be reused.
            if (track.stream_source.equals("match_sc") || track.stream_source.equals("ext_sc")) {
                holder.buyButton.setVisibility(View.GONE);
                holder.soundcloudButton.setVisibility(View.VISIBLE);
                holder.soundcloudButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        DorbevanApp.getInstance().getTracker().clickBuy("soundcloud");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(track.buy_link));
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.soundcloudButton.setVisibility(View.GONE);
                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            DorbevanApp.getInstance().getTracker().clickBuy("googleplay");

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The query is the track name and performer joined by a space and
                            // URI-encoded; for example, "Night Drive" by "Echo Unit" gives
                            // q=Night%20Drive%20Echo%20Unit.
                            intent.setData(Uri.parse("http://play.google.com/store/search?c=music&q=" + Uri.encode(track.name + " " + track.performer)));
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app available to open the store link
                        }
                    }
                });
            }
        }

        return convertView;
    }
}
