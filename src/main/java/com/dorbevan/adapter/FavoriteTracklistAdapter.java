/*
 * Binds a list of favorited Track objects to rows showing title, artist, a star toggle, a buy or
 * SoundCloud button and a YouTube link. Tapping the star while logged in flips the button and
 * sends a ToggleFavTrackRequest. If the star ends up unselected, the track is removed from the
 * list and FavoriteTrackStatusListener.onTrackStatusChange is called. When logged out, a login
 * dialog is shown instead. Taps on the title, artist or YouTube button go to the same listener
 * with a "performer name" search string, so the listener passed to the constructor must be
 * non-null.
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
import com.dorbevan.Constants;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.ToggleFavTrackRequest;
import com.dorbevan.model.Track;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTracklistAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Called from click handlers without a null check.
	 */
	FavoriteTrackStatusListener mCallback;
	
	List<Track> _TrackList = null;

	/**
	 * Creates a new adapater using a list of tracks
	 * @param context
	 * @param favoriteTrackList
	 * @param listener
	 */
	public FavoriteTracklistAdapter(Context context, List<Track> favoriteTrackList, FavoriteTrackStatusListener listener) {
		mContext = context;
		mCallback = listener;
		mInflater = LayoutInflater.from(context);
		// A null list is replaced with an empty one, so getCount returns 0 instead of failing.
		if (favoriteTrackList != null) {
			this._TrackList = favoriteTrackList;
		} else {
			_TrackList = new ArrayList<Track>();
		}
	}
	
	/**
	 * Appends a list of tracks to our adapter.
	 * @param data
	 */
	public void addData(List<Track> data) {
		if(_TrackList == null) {
			_TrackList = new ArrayList<Track>();
		}
		// Appends without calling notifyDataSetChanged; the caller must refresh the view.
		_TrackList.addAll(data);
	}

	@Override
	public int getCount() {
		return _TrackList.size();
	}

	@Override
	public Object getItem(int i) {
		return _TrackList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so row ids do not tell tracks apart.
		return 0;
	}
	
	/**
	 * The button's selected state is what toggleFavButton reads, and the star image is kept in
	 * step with it.
	 */
	private void setFavButton(ImageButton btn){
		btn.setSelected(true);
		btn.setImageResource(R.drawable.star_selected);
	}
	
	private void unsetFavButton(ImageButton btn){
		btn.setSelected(false);
		btn.setImageResource(R.drawable.star_unselected);
	}
	
	/**
	 * Only the unselected-to-selected direction reports favoritedTrack to the tracker;
	 * unfavoriting records nothing.
	 */
	private void toggleFavButton(ImageButton btn) {
		if (btn.isSelected()) {
			unsetFavButton(btn);
		} else {
			DorbevanApp.getInstance().getTracker().favoritedTrack();
			setFavButton(btn);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TrackListItem holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_tracklist_item, null);
			holder = new TrackListItem();
			holder.track = (TextView)convertView.findViewById(R.id.tracklist_track);
			holder.artist = (TextView)convertView.findViewById(R.id.tracklist_artist);
			holder.favButton = (ImageButton)convertView.findViewById(R.id.tracklist_track_fav_button);
			holder.buyButton = (TextView)convertView.findViewById(R.id.tracklist_buy_button);
			holder.youTubeLinkButton = (ImageButton)convertView.findViewById(R.id.favorite_tracklist_youtubelink);
			holder.soundcloudButton = (ImageButton)convertView.findViewById(R.id.tracklist_soundcloud_button);
			convertView.setTag(holder);
		} else {
			holder = (TrackListItem) convertView.getTag();
		}

		final Track track = (Track) getItem(position);
		holder.track.setText(track.name);
		holder.artist.setText(track.performer);

		// Set on every bind, because a recycled row still carries the previous track's star state.
		if(track.faved_by_current_user) {
			setFavButton(holder.favButton);
		} else {
			unsetFavButton(holder.favButton);
		}

		// A final copy is needed so the anonymous click listener can capture the holder.
		final TrackListItem item = holder;

		holder.favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DorbevanApp.getInstance().getAppData().loggedIn) {
					// The star is flipped before the request is sent. The empty AjaxCallback
					// ignores the reply, so the shown state rests on this local toggle.
					toggleFavButton(item.favButton);
					ToggleFavTrackRequest request = new ToggleFavTrackRequest(mContext);
					request.toggleFavTrack(track.id, new AjaxCallback<Track>(){});
					// If the star was selected, the tap unselects it: the track at the position
					// captured at bind time is removed, and the listener is told so it can refresh
					// the list.
					if(!item.favButton.isSelected()) {
						_TrackList.remove(position);
						mCallback.onTrackStatusChange();
					}
				} else {
					LoginDialogBuilder builder = new LoginDialogBuilder(mContext);
					builder.create(R.string.login_required_fav).show();
				}
			}
		});
		
		// if soundcloud, show soundcloud bug, otherwise show buy button
		if (track.stream_source.equals(Constants.SOUNDCLOUD_SOURCE1)
				|| track.stream_source.equals(Constants.SOUNDCLOUD_SOURCE2)) {
			// stream_source is compared with equals, so it must be non-null. Either SoundCloud
			// value hides the buy button and shows the SoundCloud button.
			holder.buyButton.setVisibility(View.GONE);
			holder.soundcloudButton.setVisibility(View.VISIBLE);
			holder.soundcloudButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DorbevanApp.getInstance().getTracker().clickBuy(Constants.SOUNDCLOUD);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the track's buy_link with any app that handles ACTION_VIEW for that
					// URI.
					intent.setData(Uri.parse(track.buy_link));
					mContext.startActivity(intent);				}
			});			
		} else {
			holder.soundcloudButton.setVisibility(View.GONE);
			holder.buyButton.setVisibility(View.VISIBLE);		
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// If no app can handle the store URL, ActivityNotFoundException is caught and
					// the tap does nothing.
					try {
						DorbevanApp.getInstance().getTracker().clickBuy(Constants.GOOGLE_PLAY);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The query is name then performer, encoded. For example, name "Song" and
						// performer "Band" give q=Song%20Band.
						intent.setData(Uri.parse("http://play.google.com/store/search?c=music&q=" + Uri.encode(track.name + " " + track.performer)));
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// do nothing
					}
				}
			});
		}
		
		
		// set onclick for the you tube link button and the title text and the
		// performer text
		holder.youTubeLinkButton.setOnClickListener(performYouTubeClick(track));
		// Each view gets its own listener instance, but all three behave the same way.
		holder.track.setOnClickListener(performYouTubeClick(track));
		holder.artist.setOnClickListener(performYouTubeClick(track));
		return convertView;
	}
	/**
	 * The search string puts the performer first, the reverse of the store query. For example,
	 * performer "Band" and name "Song" give "Band Song".
	 */
	private View.OnClickListener performYouTubeClick(final Track track) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String artistAndTrack = track.performer + " " + track.name;
				// Only a null id goes to onYouTubeEmptyLinkClick; an empty string is passed on to
				// onYouTubeLinkClick.
				if (track.you_tube_id == null) {
					mCallback.onYouTubeEmptyLinkClick(artistAndTrack);
				} else {
					mCallback.onYouTubeLinkClick(track.you_tube_id, artistAndTrack);
				}
			}
		};
	}

	private static class TrackListItem {
		TextView track;
		TextView artist;
		ImageButton favButton;
		TextView buyButton;
		ImageButton soundcloudButton;
		ImageButton youTubeLinkButton;
	}
	
	/**
	 * Allows for communications between the track adapter and it's directly associated activity
	 */
	public interface FavoriteTrackStatusListener {
		/**
		 * Called after a track is unfavorited and removed from this adapter's list.
		 */
		public void onTrackStatusChange();
		public void onYouTubeLinkClick(String youTubeId, String searchString);
		public void onYouTubeEmptyLinkClick(String searchString);
	}

}
