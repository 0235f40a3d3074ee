/*
 * Posts a new comment, taking the mix id and body from a Review, as form fields to the reviews
 * endpoint. addMixComment stores the review, builds the URI and field map once, wraps the caller's
 * callback and starts the action. The base class calls exec when the action reaches STATE_START,
 * and its retries reuse the same URI, fields and callback.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.ReviewCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.Review;
import com.dorbevan.util.Logger;

import java.util.HashMap;

public class AddMixCommentRequest extends BaseRequest {
	private ReviewCallback localCallback;
	private HashMap<String, Object> postParams;
	private Review originalReview;
	
	public AddMixCommentRequest(Context context) {
		super(context);
		
		mAction = Actions.ADD_MIX_COMMENT;
	}
	
	@Override
	protected void constructUri() {
		// A fresh map on each call keeps fields and the token from an earlier comment out of this
		// one.
		postParams = new HashMap<String, Object>();
		
		postParams.put("review[mix_id]", Integer.toString(originalReview.mix_id));
		postParams.put("review[body]", originalReview.body);
		
		// Building from the shared static base keeps its https scheme, host and api_version=2.1
		// query, and setting the path here never changes that base for other requests.
		uriBuilder = baseUriBuilder.build().buildUpon();
       	uriBuilder = uriBuilder.path("/reviews.json");
	       	
       	// The user token goes into the POST body rather than the query, and only when a user is
       	// logged in.
       	addUserTokenToPost(postParams);
	}

	@Override
	protected void exec() {
		if ( originalContext == null || originalReview == null ) {
			return;
		}
		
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
					Logger.d("8tAPI", "exec() addMixComment: launching aq ajax: " + uriBuilder.build().toString());
					
	       			aq.ajax(uriBuilder.build().toString(), postParams, Review.class, localCallback);
				}
			}
		}.start();
		
	}
	
	public void addMixComment(Review review, AjaxCallback<Review> originalCallback) {
		if ( review == null ) { return; }
		
		originalReview = review;
		constructUri();
		localCallback = new ReviewCallback ( mAction, originalCallback );
		startRequest();
	}
}
