/*
 * Sends a like, unlike or toggle-like request for one mix, and changes the mix's liked flag
 * locally before the request goes out. Each public method sets mAction first, because constructUri
 * chooses the endpoint from it. prepareRequest then stores the mix, builds the URI and wraps the
 * callback. startRequest comes after the local flag change. exec needs both a mix and a context,
 * and sends the GET on a new thread while the action is started.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.MixResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixResponse;
import com.dorbevan.util.Logger;

public class LikeUnlikeMixRequest extends BaseRequest {

	private Mix originalMix;
	private MixResponseCallback localCallback;

	public LikeUnlikeMixRequest(Context context) {
		super(context);
	}

	@Override
	protected void exec() {
		if (originalMix != null
				&& originalContext != null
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

						Logger.d("8tAPI", "exec() LikeUnlikeMixRequest: " +
								"launching aq ajax:" + uriBuilder.build().getPath());
						tunebotAq.ajax(uriBuilder.build().toString(),
								MixResponse.class, localCallback);
					}
				}
			}.start();
		}
	}

	@Override
	protected void constructUri() {
		// Example: mix id 7 with LIKE_MIX gives mixes/7/like.json. Any action other than LIKE_MIX
		// or UNLIKE_MIX, including TOGGLE_LIKE_MIX, ends in toggle_like.json.
		String path = "mixes/" + originalMix.id + "/";
		if (mAction == Actions.LIKE_MIX) {
			path += "like.json";
		} else if (mAction == Actions.UNLIKE_MIX) {
			path += "unlike.json";
		} else {
			path += "toggle_like.json";
		}

		uriBuilder = baseUriBuilder.build().buildUpon().path(path);
		uriBuilder = addUserTokenToUri(uriBuilder);
	}

	public void toggleLike(Mix mix, AjaxCallback<MixResponse> callback) {
		// Set before prepareRequest so that the toggle path and the callback's action match.
		mAction = Actions.TOGGLE_LIKE_MIX;
		// The flag is changed locally before the request is sent. It is set on the mix passed in,
		// which is the mix the request is sent for.
		Mix currentMix = prepareRequest(mix, callback);
		if (currentMix != null) {
			// The flag is flipped before the request starts, so until the callback runs it shows
			// the local guess rather than the server's reply.
			currentMix.liked_by_current_user = !currentMix.liked_by_current_user;
		}
		startRequest();
	}
	
	public void like(Mix mix, AjaxCallback<MixResponse> callback) {
		mAction = Actions.LIKE_MIX;
		Mix currentMix = prepareRequest(mix, callback);
		if (currentMix != null) {
			currentMix.liked_by_current_user = true;
		}
		startRequest();
	}
	
	public void unlike(Mix mix, AjaxCallback<MixResponse> callback) {
		mAction = Actions.UNLIKE_MIX;
		Mix currentMix = prepareRequest(mix, callback);
		if (currentMix != null) {
			currentMix.liked_by_current_user = false;
		}
		startRequest();
	}

	/**
	 * Sets the mix before constructUri, which reads both the mix and mAction. Returns the mix
	 * that the request is sent for.
	 */
	private Mix prepareRequest(Mix mix, AjaxCallback<MixResponse> callback) {
		originalMix = mix;
		constructUri();
		localCallback = new MixResponseCallback(mAction, callback);
		return mix;
	}

}
