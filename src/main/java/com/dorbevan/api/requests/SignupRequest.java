/*
 * Creates an account by posting a login, password, email and terms-agreement flag to the users
 * endpoint, then passes the parsed SignupResponse to a wrapping callback. signup fills postParams
 * before it calls constructUri. constructUri builds the URI, adds a tracking flag when the app's
 * tracker reports it as enabled, and adds the user token to the post body. exec posts on a new
 * thread only when postParams exist and the action is started.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.SignupResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.SignupResponse;
import com.dorbevan.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SignupRequest extends BaseRequest {

	private Map<String, Object> postParams;
	private SignupResponseCallback localCallback;

	public SignupRequest(Context context) {
		super(context);
		mAction = Actions.SIGNUP;
	}

	@Override
	protected void constructUri() {
		uriBuilder = baseUriBuilder.build().buildUpon().path("users.json")
				.appendQueryParameter("include",
						"profile+location+followed+profile_counts+auth_token+presets+connected_facebook_user+owner+tracking_settings+demographics");
		// Checked each time the URI is built, so the flag follows the tracker's setting at that
		// moment.
		if (DorbevanApp.getInstance().getTracker().isMixPanelEnabled()) {
			uriBuilder.appendQueryParameter("mixpanel_enabled", "1");
		}

		addUserTokenToPost(postParams);
	}

	@Override
	protected void exec() {
		if (originalContext != null
				&& postParams != null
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
								postParams, SignupResponse.class, localCallback);
					}
				}
			}.start();
		}
	}

	public void signup(String username, String password, String email,
			AjaxCallback<SignupResponse> callback) {
		// If any of the three values is null, nothing is sent and the callback is never called.
		if ((username != null) && (password != null) && (email != null)) {

			postParams = new HashMap<String, Object>();
			postParams.put("user[login]", username);
			postParams.put("user[password]", password);
			postParams.put("user[email]", email);
			// Terms agreement is always sent as "1"; no parameter lets the caller change it.
			postParams.put("user[agree_to_terms]", "1");

			constructUri();
			localCallback = new SignupResponseCallback(mAction, callback);
			startRequest();
		}
	}
}
