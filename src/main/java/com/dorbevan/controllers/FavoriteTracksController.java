/*
 * Caches each user's favorited tracks page by page and tells DataChangeListeners when a load
 * starts, when it finishes and when a favorite flips. The public request methods answer from the
 * per-user cache when they can and otherwise call fetchTracksForUser, whose callback appends the
 * page, records the page number and notifies success. mTracks and mPagesLoadedMap are keyed by
 * user id and are cleared together. toggleFavTrack edits the cached list and the track's flag
 * before the backend call returns. Callers should request first and read the list, pagination or
 * totals only after the GET_FAVORITED_TRACKS notification.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.Pagination;
import com.dorbevan.commons.model.Track;
import com.dorbevan.commons.model.Tracks;
import com.dorbevan.core.Actions;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.listeners.DataChangeListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

public class FavoriteTracksController extends BaseDataController<DataChangeListener> {

	/**
	 * Merged track list per user: the tracks of each later page are appended to the Tracks object
	 * stored from the first response.
	 */
	private ConcurrentHashMap<Integer, Tracks> mTracks;
	/**
	 * Highest page number stored per user, not a count of pages; read it through
	 * getNumberOfLoadedPages.
	 */
	private ConcurrentHashMap<Integer, Integer> mPagesLoadedMap;

	public FavoriteTracksController(Context context) {
		super(context);
		mTracks = new ConcurrentHashMap<Integer, Tracks>();
		mPagesLoadedMap = new ConcurrentHashMap<Integer, Integer>();
	}

	/**
	 * Fetch the favorited tracks for a given user. If the tracks are already
	 * cached, listeners are notified right away; otherwise the first page is
	 * fetched from the backend.
	 * 
	 * @param purgeFirst
	 *            force a clearing of the current caches
	 */
	public void requestFavoriteTracks(int userId, boolean purgeFirst) {
		// Purging before the lookup makes the cache miss, so a purged request starts again at page
		// 1.
		if (purgeFirst) {
			clearTracks();
		}
		if (getTracksForUser(userId) != null) {
			notifyTracksLoadSucess();
		} else {
			fetchTracksForUser(userId, 1);
		}
	}

	private void clearTracks() {
		mTracks.clear();
		mPagesLoadedMap.clear();
	}

	private void addTrack(final int userId, Track track) {
		if (track == null) {
			return;
		}
		// The flag is set even when no list is cached, so toggleFavTrack's return value reflects
		// the new state either way.
		track.faved_by_current_user = true;
		Tracks tracks = getTracksForUser(userId);
		// With no list loaded yet, nothing is cached; the next fetch brings the full list.
		if (tracks != null) {
			tracks.tracks.add(0, track);
		}
		// Listeners are notified even when nothing was cached, unlike in removeTrack.
		notifyTracksLoadSucess();
	}

	private void removeTrack(int userId, Track track) {
		if (track == null) {
			return;
		}
		track.faved_by_current_user = false;
		Tracks tracks = getTracksForUser(userId);
		if (tracks != null) {
			// List.remove(Object) matches through Track.equals, so an equal but distinct Track
			// object removes the cached entry.
			tracks.tracks.remove(track);
			notifyTracksLoadSucess();
		}
	}

	/**
	 * 
	 * @param page
	 *            when requesting a page, you can ensure that the current cache
	 *            will/should include that page. If it does, the request will
	 *            not issue remote call to the backend.
	 */
	public void requestFavoriteTracks(int userId, int page) {

		// Example: with pages up to 2 recorded, a request for page 2 notifies at once while page 3
		// goes to the backend; with no cache every page is fetched.
		if (getTracksForUser(userId) != null) {
			if (page <= getNumberOfLoadedPages(userId)) {
				notifyTracksLoadSucess();
				return;
			}
		}
		fetchTracksForUser(userId, page);
	}

	private void fetchTracksForUser(final int userId, final int page) {
		fetchTracksForUser(userId, page, false);
	}

	/**
	 * Reports loading first, then asks the backend for one page of 50 favorites; nothing is
	 * reported when the response or its track list is null.
	 */
	private void fetchTracksForUser(final int userId, final int page, final boolean purgedFirst) {
		notifyTracksLoading();

		new DorbevanApi(mApp).favoriteTracks(userId, page, 50, new E8Callback<Tracks>() {
			@Override
			public void success(Tracks tracks, int code) {
				if (tracks != null && tracks.tracks != null) {
					if (purgedFirst)
						clearTracks();
					mLastPurge = DateTime.now();
					updateTracks(userId, tracks);
					// A current_page of 0 is recorded as 1, so a response without page numbering
					// still counts as one loaded page and a later request for page 1 is served
					// from the cache.
					updateLoadedPages(userId, tracks.pagination.current_page == 0 ? 1 : tracks.pagination.current_page);
					notifyTracksLoadSucess();
				}
			};
		});
	}

	public boolean shouldPromptShare() {
		// True until turnOffSharingActivityDialogForever stores the flag under the same preference
		// key.
		boolean haveAskedForShare = new PreferenceManager(mApp).getBooleanPreference(R.string.has_asked_to_share_key);
		return !haveAskedForShare;
	}

	public void turnOffSharingActivityDialogForever() {
		PreferenceManager pref = new PreferenceManager(mApp);
		pref.setPreference(R.string.has_asked_to_share_key, true);
	}

	private void notifyTracksFavoritedChange(final Track track) {
		synchronized (mListeners) {
			// Listeners are iterated over a snapshot, so a listener that adds or removes listeners
			// during its callback does not disturb the loop.
			List<DataChangeListener> safeListenersCopy = new CopyOnWriteArrayList<DataChangeListener>(mListeners);
			Bundle data = new Bundle();
			// The toggled track travels in the bundle under extra_track, with the TOGGLE_TRACK_FAV
			// action.
			data.putSerializable("extra_track", track);
			for (DataChangeListener listener : safeListenersCopy) {
				if (listener != null)
					listener.onDataSetChanged(Actions.TOGGLE_TRACK_FAV, data);
			}
		}
	}

	/**
	 * Success carries no payload; listeners read the cache through the getters.
	 */
	private void notifyTracksLoadSucess() {
		synchronized (mListeners) {
			List<DataChangeListener> safeListenersCopy = new CopyOnWriteArrayList<DataChangeListener>(mListeners);
			for (DataChangeListener listener : safeListenersCopy) {
				if (listener != null)
					listener.onDataSetChanged(Actions.GET_FAVORITED_TRACKS, null);
			}
		}
	}

	private void notifyTracksLoading() {
		synchronized (mListeners) {
			List<DataChangeListener> safeListenersCopy = new CopyOnWriteArrayList<DataChangeListener>(mListeners);
			for (DataChangeListener listener : safeListenersCopy) {
				if (listener != null)
					listener.onDataSetLoading(Actions.GET_FAVORITED_TRACKS, null);
			}
		}

	}

	private void updateLoadedPages(int userId, int page) {
		mPagesLoadedMap.put(userId, page);
	}

	private void updateTracks(int userId, Tracks tracks) {
		if (tracks == null) {
			return;
		}

		Tracks saved = getTracksForUser(userId);
		// Later pages are appended to the saved list and replace its pagination, while the first
		// response for a user is stored as it is. Example: 50 saved tracks plus a 50-track page 2
		// give 100 tracks with page 2's pagination.
		if (saved != null) {
			saved.pagination = tracks.pagination;
			saved.tracks.addAll(tracks.tracks);
		} else {
			mTracks.put(userId, tracks);
		}
	}

	public int getNumberOfLoadedPages(int userId) {
		Integer num = mPagesLoadedMap.get(userId);
		// A user with no recorded page counts as 0 loaded, so any page from 1 up is fetched.
		if (num == null) {
			num = 0;
		}
		return num;
	}

	/**
	 * Fetch the loaded tracks for the given user. You should always first call
	 * requestFavoriteTracks and wait for the proper listener notification
	 * before calling this method.
	 */
	private Tracks getTracksForUser(int userId) {
		return mTracks.get(userId);
	}

	public Pagination getTrackPaginationForUser(int userId) {
		return getTracksForUser(userId) != null ? getTracksForUser(userId).pagination : null;
	}

	public List<Track> getTrackListForUser(int userId) {
		Tracks tracks = getTracksForUser(userId);
		if (tracks == null || tracks.tracks == null) {
			return null;
		}
		return tracks.tracks;
	}

	public int getTotalEntries(int userId) {
		Tracks tracks = getTracksForUser(userId);
		if (tracks != null && tracks.pagination != null) {
			// The total comes from the server's pagination and can exceed the number of tracks
			// loaded so far; it is 0 when nothing is cached.
			return tracks.pagination.total_entries;
		}
		return 0;
	}

	@Override
	public void purge() {
		// Returns early when the base class's canPurge check fails; otherwise it clears both maps,
		// notifies so that views see the empty cache, and restarts the purge clock.
		if (!canPurge()) {
			return;
		}
		clearTracks();
		notifyTracksLoadSucess();
		mLastPurge = DateTime.now();
	}

	@Override
	public void reset() {
		// Swaps in fresh maps without notifying listeners.
		mTracks = new ConcurrentHashMap<Integer, Tracks>();
		mPagesLoadedMap = new ConcurrentHashMap<Integer, Integer>();
	}

	public boolean toggleFavTrack(final Track track, E8Callback<Track> callback) {

		// The local list and flag change before the backend call; the result of that call goes
		// only to the caller's callback, not back into this cache.
		if (track.faved_by_current_user) {
			removeTrack(mApp.getAppData().currentUser.id, track);

			new DorbevanApi(mApp).unfavoriteTrack(track.id, callback);
		} else {
			addTrack(mApp.getAppData().currentUser.id, track);

			new DorbevanApi(mApp).favoriteTrack(track.id, callback);

			// Only favoriting, not unfavoriting, sends an analytics event.
			mApp.getKahunaEventsController().favTrack();
		}
		// Listeners get TOGGLE_TRACK_FAV in both branches, in addition to any GET_FAVORITED_TRACKS
		// notice that addTrack or removeTrack sent.
		notifyTracksFavoritedChange(track);

		// Returns the flag as just flipped: true after favoriting, false after unfavoriting.
		return track.faved_by_current_user;
	}

	/**
	 * Whether the track is in the user's loaded favorites and is marked as
	 * faved by the current user.
	 */
	public boolean isFavedBy(Track track, int userId) {
		if(track == null){
			return false;
		}
		List<Track> favTracks = getTrackListForUser(userId);
		if (favTracks == null) {
			return false;
		}

		// indexOf matches through Track.equals, and the flag is then read from the cached element
		// rather than from the argument.
		int index = favTracks.indexOf(track);

		if (index >= 0) {
			return favTracks.get(index).faved_by_current_user;
		}
		return false;
	}

}
