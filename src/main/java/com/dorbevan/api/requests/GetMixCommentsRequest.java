/*
 * Loads one page of a mix's comments as a Reviews object. getMixComments stores the mix id and
 * page, builds the URI, wraps the callback and starts the action. exec skips ids below 1 and
 * otherwise runs the fetch on a background thread, and retries from the base class reuse the same
 * URI and callback.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.DorbevanAPIConstants;
import com.dorbevan.api.callbacks.ReviewsCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.Reviews;
import com.dorbevan.util.Logger;

public class GetMixCommentsRequest extends BaseRequest {
	private ReviewsCallback localCallback;
	private int originalMixId;
	private int originalPage;
	
	public GetMixCommentsRequest(Context context) {
		super(context);
		
		mAction = Actions.GET_MIX_COMMENTS;
	}
	
	@Override
	protected void constructUri() {
		uriBuilder = baseUriBuilder.build().buildUpon();
       	// Example: mix 7, page 2 gives mixes/7/reviews.json with api_version, then per_page from
       	// the constants, then page=2, then user_token when a user is logged in, in that order of
       	// appending.
       	uriBuilder = uriBuilder.path("mixes/" + originalMixId + "/reviews.json");
       	
       	uriBuilder.appendQueryParameter("per_page", DorbevanAPIConstants.PER_PAGE);
       	uriBuilder.appendQueryParameter("page", Integer.toString(originalPage));
       	
       	addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		if ( originalMixId < 1 || originalContext == null ) { return; }
		
		if ( DorbevanApp.getInstance().getActionController().getActionStatus(mAction) != ActionController.State.STATE_START ) {
			return;
		}
		
		new Thread() {
	        		@Override
	        		public void run() {
	            			if (running) {
	                			AQuery aq = new AQuery(originalContext);
	                			if ( Config.USE_PROXY ) {
	    			    			// route requests through the debug proxy
	    			    			aq.proxy(Config.PROXY_HOST, Config.PROXY_PORT);
	    			    		}
						Logger.d("8tAPI", "exec() getMixComments: launching aq ajax: " + uriBuilder.build().getPath());
	                			aq.ajax(uriBuilder.build().toString(), Reviews.class, localCallback);
	            			}
	        		}
	    		}.start();
		
	}
	
	/**
	 * A second call while this action is in progress replaces the id and page first; startRequest
	 * then cancels the running action and starts again with the new values.
	 */
	public void getMixComments(int mixId, int page, AjaxCallback<Reviews> originalCallback) {
		originalMixId = mixId;
		originalPage = page;
		
		constructUri();
		localCallback = new ReviewsCallback ( mAction, originalCallback );
		startRequest();
	}
}
