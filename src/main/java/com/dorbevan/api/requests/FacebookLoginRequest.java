/*
 * Exchanges a Facebook access token for a UserResponse from the callback endpoint and asks the
 * server to embed the profile, follow data, auth token and the other listed sections.
 * authenticateFacebookWith8tracks stores the token, builds the URI, wraps the caller's callback
 * and starts the action. exec then runs the fetch on a background thread.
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

public class FacebookLoginRequest extends BaseRequest {
	private UserResponseCallback localCallback;
	private String accessToken;
	
	public FacebookLoginRequest(Context context) {
		super(context);
		
		mAction = Actions.FACEBOOK_LOGIN;
	}
	
	@Override
	protected void constructUri() {
	       	uriBuilder = baseUriBuilder.build().buildUpon();
	       	uriBuilder = uriBuilder.path("callback/facebook_from_iphone.json");
	       	uriBuilder.appendQueryParameter("access_token", accessToken);
	  
	    // Uri.Builder percent-encodes this value, so the plus signs reach the server as %2B rather
	    // than as spaces.
	    uriBuilder.appendQueryParameter("include", "profile+location+followed+profile_counts+auth_token+presets+connected_facebook_user+owner+tracking_settings+demographics");

		// mixpanel_enabled=1 is added only when the tracker reports it enabled; otherwise the
		// parameter is left out entirely.
		if ( DorbevanApp.getInstance().getTracker().isMixPanelEnabled() ) {
			uriBuilder.appendQueryParameter("mixpanel_enabled", "1");
		}
	       	
	       	// log the path only, the query carries the access token
	       	Logger.i(uriBuilder.build().getPath());
	}

	@Override
	protected void exec() {
		Logger.i("IN EXEC() FACEBOOK");
		// With a null token, constructUri has already run, but exec sends nothing and no callback
		// is invoked from here.
		if ( accessToken == null || originalContext == null ) { return; }
		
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
						Logger.d("8tAPI", "exec() FacebookLogin: launching aq ajax: " + uriBuilder.build().getPath());
	                			aq.ajax(uriBuilder.build().toString(), UserResponse.class, localCallback);
	            			}
	        		}
	    		}.start();
		
	}
	
	public void authenticateFacebookWith8tracks(String accessToken, AjaxCallback<UserResponse> originalCallback) {
		this.accessToken = accessToken;
		constructUri();
		localCallback = new UserResponseCallback ( mAction, originalCallback );
		startRequest();
	}
}
