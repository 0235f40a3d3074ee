/*
 * Wraps the playback API requests around one play token kept in the app-wide data of DorbevanApp.
 * getPlayToken fetches the token, stores it in that app data and in shared preferences, then
 * forwards the response; the other request methods read it back through getActivePlayToken.
 * playMix gets a token first if none is held, then loads the mix's played tracks into the shared
 * current tracklist before asking for the next tracks to play. getTracksPlayed, nextTrack,
 * skipTrack and getNextMix send nothing and call no callback when no token is held.
 */
package com.dorbevan.manager;

import android.app.Activity;
import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.requests.playback.NextMixRequest;
import com.dorbevan.api.requests.playback.NextTrackRequest;
import com.dorbevan.api.requests.playback.PlaySetRequest;
import com.dorbevan.api.requests.playback.PlayTokenRequest;
import com.dorbevan.api.requests.playback.SendTrackReportingRequest;
import com.dorbevan.api.requests.playback.SkipTrackRequest;
import com.dorbevan.api.requests.playback.TracksPlayedRequest;
import com.dorbevan.model.MusicPlayerResponse;
import com.dorbevan.model.NextMix;
import com.dorbevan.model.PlayToken;
import com.dorbevan.model.Tracks;
import com.dorbevan.util.Logger;

public class SetPlaybackManager {

	public static final int TRACK_REPORTING_INTERVAL = 30000;

	/**
	 * Only reportTrack changes this here, setting it true; this class never sets it back to false.
	 */
	public boolean currentTrackReported = false;

	private SharedPreferencesManager sharedPreferencesManager;

	/**
	 * Context for the played-tracks, play-set and reporting requests, and the fallback in
	 * getContext; setContext replaces it for requests made later.
	 */
	private Context mContext;

	public SetPlaybackManager(Context context) {
		Logger.i("##########     SETPLAYBACK MANAGER CREATED      ##########");
		sharedPreferencesManager = new SharedPreferencesManager(context);

		mContext = context;
	}

	/**
	 * Gets a play token from the API.
	 */
	public void getPlayToken(final AjaxCallback<PlayToken> callback) {

		PlayTokenRequest request = new PlayTokenRequest(getContext());
		// The wrapper stores the token before forwarding, so the caller's callback can already use
		// getActivePlayToken.
		request.getPlayToken(new AjaxCallback<PlayToken>() {
			@Override
			public void callback(String url, PlayToken response, AjaxStatus status) {
				Logger.i("getPlayToken callback()");
				if (response != null) {
					DorbevanApp.getInstance().getAppData().playToken = response.play_token;

					sharedPreferencesManager.setSharedPreference("SHARED_PREFERENCE_PLAY_TOKEN", response.play_token);
					callback.callback(url, response, status);
				} else {
					// A failed fetch still reaches the caller, with a null response and the
					// status.
					callback.callback(url, null, status);
				}
			}
		});
	}

	/**
	 * Checks only for null, so any non-null token string counts as active.
	 */
	public boolean hasActivePlayToken() {
		boolean hasToken = false;

		if (DorbevanApp.getInstance().getAppData().playToken != null) {
			hasToken = true;
		} else {
			Logger.d("SetPlaybackManager: Warning, No play token found");
		}
		return hasToken;
	}

	public String getActivePlayToken() {
		return DorbevanApp.getInstance().getAppData().playToken;
	}


	public void playMix(final int mixId, final AjaxCallback<MusicPlayerResponse> callback) {
		// Without a token, fetch one and re-enter playMix; a failed fetch gives the caller a null
		// response and starts no playback.
		if (!hasActivePlayToken()) {
			getPlayToken(new AjaxCallback<PlayToken>() {
				@Override
				public void callback(String url, PlayToken response, AjaxStatus status) {
					if (response != null) {
						playMix(mixId, callback);
					} else {
						callback.callback(url, null, status);
					}
				}
			});
		} else {
			// Set as soon as the requests are sent, before any response arrives.
			DorbevanApp.getInstance().getAppData().activeMix = true;

			AjaxCallback<MusicPlayerResponse> playMixCallback = new AjaxCallback<MusicPlayerResponse>() {
				@Override
				public void callback(String url, MusicPlayerResponse response, AjaxStatus status) {
					callback.callback(url, response, status);
				}
			};

			// Played tracks load first so currentTracklist is refreshed before the next tracks are
			// requested; if this response is null the caller's callback never runs.
			getTracksPlayed(mixId, new AjaxCallback<Tracks>() {
				@Override
				public void callback(String url, Tracks response, AjaxStatus status) {
					if (response != null) {
						PlaySetRequest request = new PlaySetRequest(mContext);
						request.getNextTracksToPlay(mixId, getActivePlayToken(), playMixCallback);
					}
				}
			});

			// Runs right after the requests are sent, whatever they later return.
			DorbevanApp.getInstance().getTracker().startMixPlayback(mixId);

		}
	}

	public void getTracksPlayed (final int mixId, final AjaxCallback<Tracks> callback) {
		if (hasActivePlayToken()) {
			TracksPlayedRequest request = new TracksPlayedRequest(mContext);
			request.getTracksPlayed(mixId, getActivePlayToken(), new AjaxCallback<Tracks>() {
				@Override
				public void callback(String url, Tracks response, AjaxStatus status) {
					if (response != null) {

						// Cleared on each non-null response, so a null or empty tracks list leaves
						// the tracklist empty rather than holding the previous mix.
						DorbevanApp.getInstance().getAppData().currentTracklist.clear();
						if (response.tracks != null && response.tracks.size() > 0) {
							DorbevanApp.getInstance().getAppData().currentTracklist.addAll(response.tracks);
						}

						callback.callback(url, response, status);
					}
				}
			});
		}
	}

	public void nextTrack(int mixId) {
		nextTrack(mixId, null);
	}

	public void nextTrack(int mixId, final AjaxCallback<MusicPlayerResponse> callback) {
		if (hasActivePlayToken()) {
			NextTrackRequest request = new NextTrackRequest(getContext());
			request.nextTrack(mixId, getActivePlayToken(), new AjaxCallback<MusicPlayerResponse>() {
				@Override
				public void callback(String url, MusicPlayerResponse object, AjaxStatus status) {
					
					// The one-argument overload passes null, in which case the response is
					// dropped.
					if (callback != null) {
						Logger.i("NextTrackRequest -> Calling callback");
						callback.callback(url, object, status);
					}
				}
			});
		}
	}

	public void skipTrack(int mixId) {
		skipTrack(mixId, null);
	}

	public void skipTrack(int mixId, final AjaxCallback<MusicPlayerResponse> callback) {
		if (hasActivePlayToken()) {
			SkipTrackRequest request = new SkipTrackRequest(getContext());
			request.skipTrack(mixId, getActivePlayToken(), new AjaxCallback<MusicPlayerResponse>() {
				@Override
				public void callback(String url, MusicPlayerResponse object, AjaxStatus status) {

					Logger.i("AT SKIP TRACK CALLBACK");
					if (callback != null) {
						callback.callback(url, object, status);
					}
				}
			});
		}
	}

	public void getNextMix(int mixId, final AjaxCallback<NextMix> callback) {
		if (hasActivePlayToken()) {
			NextMixRequest request = new NextMixRequest(getContext());
			request.getNextMix(mixId, getActivePlayToken(), new AjaxCallback<NextMix>() {
				@Override
				public void callback(String url, NextMix response, AjaxStatus status) {
					if (response != null) {
						// A new mix starts, so the old tracklist is emptied; a null response
						// neither clears it nor calls back.
						DorbevanApp.getInstance().getAppData().currentTracklist.clear();
						callback.callback(url, response, status);
					}
				}
			});
		}
	}

	/**
	 * Prefers the app's current context and falls back to mContext when that is null or not an
	 * Activity; if mContext is not an Activity either, it is still returned, with only a warning.
	 */
	private Context getContext() {
		Context context = DorbevanApp.getInstance().getContext();
		if (context == null) {
			context = mContext;
		}
		if (!(context instanceof Activity)) {
			context = mContext;
			Logger.d("Warning: SetPlayBackManager's Context is not an activity");
		}
		return context;
	}

	/**
	 * Marks the track reported before the request is sent, and sends without checking for a play
	 * token.
	 */
	public void reportTrack(int trackId) {
		currentTrackReported = true;

		SendTrackReportingRequest request = new SendTrackReportingRequest(mContext);
		request.sendTrackReporting(trackId);

		DorbevanApp.getInstance().getTracker().reportTrackPlay();

	}

	public void setContext(Context context) {
		mContext = context;
	}
}
