/*
 * Adds a tag to a user's presets, or removes one, by posting the tag to a per-user endpoint.
 * addPreset and removePreset set the add flag. prepareRequest then stores the user and tag, builds
 * the URI and post body, wraps the callback and calls startRequest. mAction is ADD_REMOVE_PRESET
 * in both directions; only the path differs. exec needs the tag, the user and a context, and posts
 * on a new thread while the action is started.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.PresetsResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.PresetsResponse;
import com.dorbevan.model.User;
import com.dorbevan.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PresetRequest extends BaseRequest {

	private String tag;
	private User user;
	private boolean add;
	PresetsResponseCallback localCallback;
	private Map<String, Object> postParams;

	public PresetRequest(Context context) {
		super(context);
		mAction = Actions.ADD_REMOVE_PRESET;
	}

	@Override
	protected void constructUri() {
		String path;
		if (add) {
			path = "users/" + user.id + "/add_preset.json";
		} else {
			path = "users/" + user.id + "/remove_preset.json";
		}
		uriBuilder = baseUriBuilder.build().buildUpon().path(path);

		// Rebuilt on every call, so the body holds only the current tag plus whatever
		// addUserTokenToPost adds.
		postParams = new HashMap<String, Object>();

		postParams.put("preset", tag);

		addUserTokenToPost(postParams);
	}

	@Override
	protected void exec() {
		if (tag != null && originalContext != null && user != null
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
						Logger.d(
								"8tAPI",
								"exec() presetRequest: launching aq ajax: "
										+ uriBuilder.build().toString());
						tunebotAq.ajax(uriBuilder.build().toString(),
								postParams, PresetsResponse.class,
								localCallback);
					}
				}
			}.start();
		}
	}

	public void addPreset(User user, String tag,
			AjaxCallback<PresetsResponse> callback) {
		// Set before prepareRequest, because constructUri picks the path from it.
		add = true;
		prepareRequest(user, tag, callback);
	}

	public void removePreset(User user, String tag,
			AjaxCallback<PresetsResponse> callback) {
		add = false;
		prepareRequest(user, tag, callback);
	}

	private void prepareRequest(User user, String tag,
			AjaxCallback<PresetsResponse> callback) {
		// If the user or the tag is null, no field changes and nothing is sent, so the callback is
		// not called.
		if (user != null && tag != null) {
			this.user = user;
			this.tag = tag;
			constructUri();
			localCallback = new PresetsResponseCallback(mAction, callback);
			startRequest();
		}
	}
}
