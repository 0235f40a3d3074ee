/*
 * Toggles whether a track is a favorite. The local tracklist and the cached event count change
 * first. A request then goes to the track's toggle endpoint, and the parsed Track is passed to a
 * wrapping callback. toggleFavTrack does nothing unless there is a current user. exec sends the
 * GET on a new thread while the action is started.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.TrackCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.manager.EventCountManager;
import com.dorbevan.manager.TracklistManager;
import com.dorbevan.model.Track;
import com.dorbevan.util.Logger;

public class ToggleFavTrackRequest extends BaseRequest {

	private int originalTrackId;
	private TrackCallback localCallback;

	public ToggleFavTrackRequest(Context context) {
		super(context);
		mAction = Actions.TOGGLE_FAV_TRACK;
	}

	@Override
	protected void constructUri() {
		// Example: track id 55 gives tracks/55/toggle_fav.json.
		uriBuilder = baseUriBuilder.build().buildUpon()
				.path("tracks/" + originalTrackId + "/toggle_fav.json");

		addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		if ((originalContext != null || originalTrackId <= 0)
				&& DorbevanApp.getInstance().getActionController()
						.getActionStatus(mAction) == ActionController.State.STATE_START) {
			new Thread() {
				@Override
				public void run() {
					if (running) {
						AQuery tunebotAq = new AQuery(originalContext);
						if (Config.USE_PROXY) {
							tunebotAq.proxy(Config.PROXY_HOST,
									Config.PROXY_PORT);
						}
						Logger.d("8tAPI",
								"exec() ToggleFavTrack: launching aq ajax: "
										+ uriBuilder.build().toString());
						tunebotAq.ajax(uriBuilder.build().toString(),
								Track.class, localCallback);
					}
				}
			}.start();
		}
	}

	public void toggleFavTrack(int trackId, AjaxCallback<Track> callback) {
		originalTrackId = trackId;
		// With no logged-in user, nothing changes locally and no request is made.
		if (DorbevanApp.getInstance().getAppData().currentUser != null) {
			// The local toggle runs before the check below, so isFaved reads the new state. A
			// track that was not faved is faved now, and the count goes up.
			TracklistManager.toggleFavTrack(trackId);
			//Update cached event count
			if (TracklistManager.isFaved(trackId)) {
				EventCountManager.get(DorbevanApp.getInstance()).favTrack();
			} else {
				EventCountManager.get(DorbevanApp.getInstance()).unFavTrack();
			}
			constructUri();
			localCallback = new TrackCallback(mAction, callback);
			startRequest();
		}
	}
}
