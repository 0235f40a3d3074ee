/*
 * Builds and sends a paged request for sets of mixes, picking the endpoint path, query parameters
 * and action key from a filter type. Every public getMixes overload leads into the five-argument
 * one. That method fills the params map, sets basePath and mAction, builds the URI, wraps the
 * caller's callback and then calls startRequest. exec reads uriBuilder and localCallback on a new
 * thread, so these fields carry state from one call to the next. getUserMixes sets
 * originalUserPath before the USER path is built from it.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.DorbevanAPIConstants;
import com.dorbevan.api.callbacks.MixSetResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.enums.MixFilterType;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.model.Tag;
import com.dorbevan.util.Logger;
import com.dorbevan.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetMixesRequest extends BaseRequest {

	/**
	 * Relative endpoint path. Each getMixes call resets it to the plain path, and some filter
	 * types replace it.
	 */
	private String basePath = "mixes.json";
	private Map<String, String> originalMixesParams;
	private MixSetResponseCallback localCallback;
	/**
	 * Sent as the page query parameter. It holds 1 until getMixes sets it.
	 */
	private int originalPage = 1;
	/**
	 * Only getUserMixes sets this, and it is joined to "users" with no separator, so it must start
	 * with its own slash: "/42" gives "users/42/mixes.json".
	 */
	private String originalUserPath;

	public GetMixesRequest(Context context) {
		super(context);
		mAction = Actions.GET_MIXES;
	}

	@Override
	protected void constructUri() {
		// The base builder is built and reopened, so the path and parameters go on a new builder
		// and the shared base stays as it was.
		uriBuilder = baseUriBuilder.build().buildUpon().path(basePath)
				.appendQueryParameter("page", Integer.toString(originalPage))
				.appendQueryParameter("per_page", DorbevanAPIConstants.PER_PAGE);
		
		// The default include is added only when the caller's params have no include key. FEATURED
		// and RECOMMENDED put their own include, so their value is sent instead of the default.
		if (originalMixesParams != null) {
			if (!originalMixesParams.containsKey("include")) {
				uriBuilder.appendQueryParameter("include", "tag_cloud+mixes_with_everything");
			}
			
			// Every entry is appended as given. A params key that is also appended above, such as
			// page or per_page, appears twice in the query.
			for (Map.Entry<String, String> param : originalMixesParams.entrySet()) {
				uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
			}
		} else {
			uriBuilder.appendQueryParameter("include", "tag_cloud+mixes_with_everything");
		}

		addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		// The work runs only while the controller reports this action as started. The network call
		// runs on a new thread, and the running flag is checked again inside that thread.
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
						Logger.d(
								"8tAPI",
								"exec() getMixes: launching aq ajax: "
										+ uriBuilder.build().getPath());
						tunebotAq.ajax(uriBuilder.build().toString(),
								MixSetResponse.class, localCallback);
					}
				}
			}.start();
		}
	}

	public void getMixes(int page, ArrayList<Tag> tags,
			AjaxCallback<MixSetResponse> callback, Map<String, String> params,
			MixFilterType mixFilterType) {
		// A null map is replaced by a new one. A map passed in is changed in place by the puts
		// below and kept as originalMixesParams.
		if (params == null) {
			params = new HashMap<String, String>();
		}

		if (tags != null) {
			params.put("tags", joinTags(tags));
		}

		// Reset on every call so that an earlier filter's path and action do not carry over.
		basePath = "mixes.json";
		mAction = Actions.GET_MIXES;

		// A null mixFilterType throws here, because a switch on an enum dereferences its value.
		switch (mixFilterType) {
		case FEED:
			params.put("view", "following");
			mAction = Actions.GET_MIXES_FEED;
			break;
		case LIKED:
			params.put("view", "liked");
			mAction = Actions.GET_MIXES_LIKED;
			break;
		case FEATURED:
			// Overwrites any include the caller supplied.
			params.put("include", "mixes_with_everything");
			basePath = "mix_sets/featured.json";
			mAction = Actions.GET_MIXES_FEATURED;
			break;
		case LISTENING_HISTORY:
			basePath = "mix_sets/listened.json";
			mAction = Actions.GET_MIXES_HISTORY;
			break;
		case RECOMMENDED:
			params.put("include", "mixes_with_everything");
			basePath = "mix_sets/recommended.json";
			mAction = Actions.GET_MIXES_RECOMMENDED;
			break;
		case USER:
			basePath = "users" + originalUserPath + "/mixes.json";
			mAction = Actions.GET_MIXES_USER;
			break;
		// Other filter types keep the plain path and the default mAction.
		default:
			break;
		}
		// constructUri reads originalMixesParams and originalPage, so both are set before it runs.
		// The callback is created after the switch so that it gets the final mAction.
		setOriginalMixesParams(params);
		originalPage = page;
		constructUri();
		localCallback = new MixSetResponseCallback(mAction, callback);
		startRequest();
	}

	/**
	 * Shorthand for page 1 with no tags and no extra params.
	 */
	public void getMixes(AjaxCallback<MixSetResponse> callback,
			MixFilterType mixFilterType) {
		getMixes(1, callback, mixFilterType);
	}

	public void getMixes(int page, AjaxCallback<MixSetResponse> callback,
			MixFilterType mixFilterType) {
		getMixes(page, null, callback, mixFilterType);
	}

	public void getMixes(int page, ArrayList<Tag> tags,
			AjaxCallback<MixSetResponse> callback, MixFilterType mixFilterType) {
		getMixes(page, tags, callback, null, mixFilterType);
	}

	public void getMixes(int page, AjaxCallback<MixSetResponse> callback,
			Map<String, String> params, MixFilterType mixFilterType) {
		getMixes(page, null, callback, params, mixFilterType);
	}

	public void getUserMixes(String userPath, int page,
			AjaxCallback<MixSetResponse> callback) {
		// Set before delegating, because the USER case builds basePath from this field.
		originalUserPath = userPath;
		getMixes(page, callback, MixFilterType.USER);
	}

	/**
	 * An empty list returns an empty string. Otherwise names are joined with an encoded plus,
	 * spaces become underscores and ampersands become %26, e.g. "hip hop" and "r&b" give
	 * "hip_hop%2Br%26b".
	 */
	private static String joinTags(ArrayList<Tag> tags) {
		String joinedTags = "";
		if (tags.size() > 0) {
			String[] tagNames = new String[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				tagNames[i] = tags.get(i).name;
			}
			joinedTags = StringUtil.join(tagNames, "%2B");
			joinedTags = joinedTags.replace(" ", "_");
			joinedTags = joinedTags.replace("&", "%26");
		}
		return joinedTags;
	}

	private void setOriginalMixesParams(Map<String, String> originalMixesParams) {
		this.originalMixesParams = originalMixesParams;
	}

}
