/*
 * Fetches one page of tags, or for a new user a fixed JSON file from a separate host, and passes
 * the parsed TagCloudResponse to a wrapping callback. getTags and getTagsNewUser set the newUser
 * flag and the page. prepareRequest then builds the URI, wraps the callback and calls
 * startRequest. exec sends the GET on a new thread only while the action is in its started state.
 */
package com.dorbevan.api.requests;

import android.content.Context;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.TagCloudResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.TagCloudResponse;
import com.dorbevan.util.Logger;

public class GetTagsRequest extends BaseRequest {

	TagCloudResponseCallback localCallback;
	private int originalPage;
	private boolean newUser;

	public GetTagsRequest(Context context) {
		super(context);
		mAction = Actions.GET_TAGS;
	}

	@Override
	protected void constructUri() {
		// The new-user branch builds an absolute URI from scratch, so it gets neither a page nor a
		// user token.
		if (newUser) {
			uriBuilder = new Uri.Builder().scheme("https").authority(
					"8tr.s3.amazonaws.com");
			uriBuilder = uriBuilder.build().buildUpon()
					.path("/downloads/android/tags_new_user.json");
		} else {

			uriBuilder = baseUriBuilder.build().buildUpon().path("tags.json");
			// Page size here is fixed at 58 and does not use the shared per-page constant.
			uriBuilder.appendQueryParameter("per_page", "58");
			uriBuilder.appendQueryParameter("page",
					Integer.toString(originalPage));

			addUserTokenToUri(uriBuilder);
		}
	}

	@Override
	protected void exec() {
		if (originalContext != null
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
								"exec() GetTagsRequest: launching aq ajax: "
										+ uriBuilder.build().toString());
						tunebotAq.ajax(uriBuilder.build().toString(),
								TagCloudResponse.class, localCallback);
					}
				}
			}.start();
		}
	}

	public void getTags(int page, AjaxCallback<TagCloudResponse> callback) {
		newUser = false;
		originalPage = page;
		prepareRequest(callback);
	}

	public void getTagsNewUser(AjaxCallback<TagCloudResponse> callback) {
		newUser = true;
		// The new-user URI never reads the page value.
		originalPage = 1;
		prepareRequest(callback);
	}

	/**
	 * constructUri reads newUser and originalPage, which the caller has just set. mAction stays
	 * GET_TAGS on both paths, so both callbacks carry the same action.
	 */
	private void prepareRequest(AjaxCallback<TagCloudResponse> callback) {
		constructUri();
		localCallback = new TagCloudResponseCallback(mAction, callback);
		startRequest();
	}

}
