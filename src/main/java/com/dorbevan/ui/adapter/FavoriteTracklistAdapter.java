/*
 * Lists favorite tracks in a ListView, and each row shows the title and performer with a star, a
 * buy action and a YouTube action. Starring changes the row first and then sends the change to the
 * favorite tracks controller; a non-200 response puts the previous state back. Track removals and
 * YouTube clicks are reported to the registered FavoriteTrackStatusListeners instead of being
 * handled here. The adapter works on the list passed in, not a copy, so the caller sees the same
 * removals and restores.
 */
package com.dorbevan.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Track;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;
import com.dorbevan.ui.listeners.FavoriteTrackStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 *         Tracklist Adapter, to show favorite tracks
 * 
 */
public class FavoriteTracklistAdapter extends BaseAdapter {

	/** Track list */
	List<Track> mTrackList = null;

	/** Inflater */
	private LayoutInflater mInflater = null;

	/** Context */
	private final Context mContext;

	/** Main application */
	private final DorbevanApp mApp;

    /**
     * A synchronized list whose iteration in the notify methods is also wrapped in synchronized
     * blocks, as iterating such a list requires.
     */
    final List<FavoriteTrackStatusListener> mListeners = Collections.synchronizedList(new ArrayList<FavoriteTrackStatusListener>());

	public FavoriteTracklistAdapter(final Context context, List<Track> tracklist) {
		mContext = context;
        mApp = (DorbevanApp)context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
		// A null list becomes an empty one, so getCount and getItem need no null checks.
		if (tracklist != null) {
			mTrackList = tracklist;
		} else {
			mTrackList = new ArrayList<Track>();
		}
	}

    public void addListener(final FavoriteTrackStatusListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(final FavoriteTrackStatusListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

	@Override
	public int getCount() {
		return mTrackList.size();
	}

	@Override
	public Object getItem(int index) {
		return mTrackList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The track's own id is used as the row id.
		return mTrackList.get(index).id;
	}

	private void setFavButton(ImageView button) {
		button.setSelected(true);
		button.setImageResource(R.drawable.star_selected);
	}

	private void unsetFavButton(ImageView button) {
		button.setSelected(false);
		button.setImageResource(R.drawable.star_unselected);
	}

	private static class TrackListItem {
		TextView track;
		TextView buyButton;
		ImageView favButton;
		TextView artist;
		public View separator;
		ImageButton soundcloudButton;
        ImageButton youTubeLinkButton;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TrackListItem holder;

		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_tracklist_item,
					parent, false);

			holder = new TrackListItem();
			holder.track = (TextView) convertView
					.findViewById(R.id.tracklist_track);
			holder.separator = convertView
					.findViewById(R.id.tracklist_buy_separator);
			holder.artist = (TextView) convertView
					.findViewById(R.id.tracklist_artist);
			holder.favButton = (ImageView) convertView
					.findViewById(R.id.tracklist_track_fav_button);
			holder.buyButton = (TextView) convertView
					.findViewById(R.id.tracklist_buy_button);
            holder.youTubeLinkButton = (ImageButton) convertView
                    .findViewById(R.id.favorite_tracklist_youtubelink);
            holder.soundcloudButton = (ImageButton) convertView
					.findViewById(R.id.tracklist_soundcloud_button);

			convertView.setTag(holder);
		} else {
			holder = (TrackListItem) convertView.getTag();
		}

		final Track track = (Track) getItem(position);

		holder.track.setText(track.name);
		holder.artist.setText(track.performer);

		// The star is always set or cleared here, because a recycled row may still show the
		// previous track's state.
		if (track.faved_by_current_user) {
			setFavButton(holder.favButton);
		} else {
			unsetFavButton(holder.favButton);
		}

		// position is the one captured at bind time; it is used both to read the clicked track and
		// to re-insert that track on failure.
		holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mApp.getAppData().loggedIn) {

                    final Track t = mTrackList.get(position);
                    final boolean wasFaved = t.faved_by_current_user;

                    // Unstarring removes the row at once and notifies listeners, while starring
                    // only marks the star. Both changes happen before the server answers.
                    if (t.faved_by_current_user) {
                        unsetFavButton(holder.favButton);
                        mTrackList.remove(position);
                        notifyTrackStatusChange();
                    } else {
                        mApp.getTracker().favoritedTrack();
                        setFavButton(holder.favButton);
                    }

                    // On a non-200 status the change is rolled back. A removed track goes back at
                    // its old index, so a track taken from index 2 returns to index 2, and a newly
                    // set star is cleared.
                    mApp.getFavoriteTracksController().toggleFavTrack(track, new E8Callback<Track>() {
                        @Override
                        public void success(Track result, int statusCode) {
                            if (statusCode != 200) {
                                if (wasFaved) {
                                    mTrackList.add(position, t);
                                    notifyTrackStatusChange();
                                } else {
                                    unsetFavButton(holder.favButton);
                                }
                            }
                        }
                    });
                } else {
                    // Users who are not logged in get a login prompt, and nothing else changes.
                    new LoginDialogBuilder(mContext).create(R.string.login_required_fav).show();
                }
            }
        });

		// If the track can be bought on soundcloud
		if (track.stream_source != null
				&& (track.stream_source.equals("match_sc") || track.stream_source
						.equals("ext_sc"))) {

			// Tracks whose stream_source is "match_sc" or "ext_sc" show the SoundCloud button,
			// which opens the track's buy_link. All other tracks show the store buy button
			// instead.
			holder.buyButton.setVisibility(View.GONE);
			holder.separator.setVisibility(View.VISIBLE);

			holder.soundcloudButton.setVisibility(View.VISIBLE);

			holder.soundcloudButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mApp.getTracker().clickBuy("soundcloud");

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(track.buy_link));
					// NEW_TASK is needed because mContext may be a non-Activity context, which
					// cannot start an activity without this flag.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
			});
		} else { 

			// Hide the SoundCloud button
			holder.soundcloudButton.setVisibility(View.GONE);

			holder.buyButton.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.VISIBLE);

			holder.buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					try {
						mApp.getTracker().clickBuy("googleplay");

						Intent i = new Intent(Intent.ACTION_VIEW);
						// The store search query is the track name and performer joined by a space
						// and URL-encoded, so "Song" and "Artist" give "Song%20Artist".
						i.setData(Uri
								.parse(String
										.format("http://play.google.com/store/search?c=music&q=%s",
												Uri.encode(track.name + " "
														+ track.performer))));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					} catch (ActivityNotFoundException e) {
						// no activity can open the store link; ignore the click
					}
				}
			});
		}
		
		// Youtubelink clicks
		View.OnClickListener youTubeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    // The title puts the performer first, then the track name. A track with no
                    // YouTube id is reported as an empty-link click instead.
                    final String title = track.performer + " " + track.name;

                    if(track.you_tube_id == null) {
                        notifyYouTubeEmptyLink(title);
                    } else {
                        notifyYoutubeLinkClick(track.you_tube_id, title);
                    }
				}
			};
		
		// The button and the artist text share one listener, so tapping either one triggers the
		// same YouTube action.
		holder.youTubeLinkButton.setOnClickListener(youTubeClickListener);
		holder.artist.setOnClickListener(youTubeClickListener);

		return convertView;
	}

    private void notifyTrackStatusChange() {
        // Listeners run on the calling thread while the list lock is held.
        synchronized (mListeners) {
            for (FavoriteTrackStatusListener listener : mListeners) {
                listener.onTrackStatusChange();
            }
        }
    }

    private void notifyYouTubeEmptyLink(final String mediaTitle) {
        synchronized (mListeners) {
            for (FavoriteTrackStatusListener listener : mListeners) {
                listener.onYouTubeEmptyLinkClick(mediaTitle);
            }
        }
    }

    private void notifyYoutubeLinkClick(final String link, final String mediaTitle) {
        synchronized (mListeners) {
            for (FavoriteTrackStatusListener listener : mListeners) {
                listener.onYouTubeLinkClick(link, mediaTitle);
            }
        }
    }
}
