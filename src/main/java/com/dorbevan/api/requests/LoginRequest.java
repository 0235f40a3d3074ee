/*
 * Logs a user in by posting a login and password to the sessions endpoint, then passes the parsed
 * UserResponse to a wrapping callback. login fills postParams first. constructUri then builds the
 * URI with a plus-joined include list and adds the user token to the post body. exec sends the
 * POST on a new thread only when postParams exist and the action is in its started state.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.UserResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.UserResponse;
import com.dorbevan.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends BaseRequest {

	private Map<String, Object> postParams;
	private UserResponseCallback localCallback;

	public LoginRequest(Context context) {
		super(context);
		mAction = Actions.LOGIN;
	}

	@Override
	protected void constructUri() {
		uriBuilder = baseUriBuilder.build().buildUpon().path("sessions.json")
				.appendQueryParameter("include",
						"profile+location+followed+profile_counts+auth_token+presets+connected_facebook_user+owner+tracking_settings+demographics");
		// The token goes into the post body, not the URI, so postParams must already be filled
		// when constructUri runs.
		addUserTokenToPost(postParams);
	}

	@Override
	protected void exec() {
		if (originalContext != null && postParams != null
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
						Logger.d("8tAPI", "exec() login: launching aq ajax: "
								+ uriBuilder.build().toString());
						tunebotAq.ajax(uriBuilder.build().toString(),
								postParams, UserResponse.class, localCallback);
					}
				}
			}.start();
		}
	}

	public void login(String username, String password,
			AjaxCallback<UserResponse> callback) {
		// If either value is null, nothing is built or sent, and the callback is never called.
		if ((username != null) && (password != null)) {

			// A new map on each call, so fields from an earlier login do not remain.
			postParams = new HashMap<String, Object>();
			postParams.put("login", username);
			postParams.put("password", password);

			constructUri();
			localCallback = new UserResponseCallback(mAction, callback);
			startRequest();
		}
	}
}
