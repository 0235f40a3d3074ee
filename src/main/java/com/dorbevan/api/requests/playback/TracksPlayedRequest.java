/*
 * Fetches the list of tracks already played in a mix set. getTracksPlayed stores the mix id and
 * set token, builds the URI from them, wraps the caller's callback in a TracksCallback tagged with
 * this request's action, and then calls startRequest. exec later sends the GET request on a new
 * thread and parses the reply as Tracks.
 */
package com.dorbevan.api.requests.playback;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.TracksCallback;
import com.dorbevan.api.requests.BaseRequest;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.Tracks;
import com.dorbevan.util.Logger;

public class TracksPlayedRequest extends BaseRequest {
	
	private int originalMixId;
	private TracksCallback localCallback;
	private String originalToken;
	
	public TracksPlayedRequest(Context context) {
		super(context);
		mAction = Actions.TRACKS_PLAYED;
	}
	
	@Override
	protected void constructUri() {
		// originalToken is concatenated into the path, so a null token yields the segment "null".
		// smart_id is read from shared app data when the URI is built, not when the request is
		// sent.
		uriBuilder = baseUriBuilder.build().buildUpon().path("sets/"+originalToken+"/tracks_played.json")
									.appendQueryParameter("mix_id", Integer.toString(originalMixId))
									.appendQueryParameter("smart_id", DorbevanApp.getInstance().getAppData().currentSmartId);
		addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		// A mix id below 1, such as the default 0 when getTracksPlayed was never called, stops the
		// request here without using the callback.
		if (originalMixId >= 1 && originalContext != null && DorbevanApp.getInstance().getActionController().getActionStatus(mAction) == ActionController.State.STATE_START)  {
						
			new Thread() {
				@Override
				public void run() {
					if (running) {
						AQuery aq = new AQuery((Context) originalContext);
				
						if (Config.USE_PROXY) {
							aq.proxy(Config.PROXY_HOST, Config.PROXY_PORT);
						}
						// getPath leaves out the query string, so mix_id, smart_id and whatever
						// addUserTokenToUri appends stay out of the log.
						Logger.d("8tAPI", "exec() TracksPlayed: launching aq ajax: "+uriBuilder.build().getPath());
						aq.ajax(uriBuilder.build().toString(), Tracks.class, localCallback);
					}
				}
			}.start();
		}
	}
	
	public void getTracksPlayed(int mixId, String token, AjaxCallback<Tracks> callback) {
		originalMixId = mixId;
		originalToken = token;
		// Must run after both fields are assigned, because constructUri reads them.
		constructUri();
		localCallback = new TracksCallback(mAction, callback);
		
		startRequest();
	}
}
