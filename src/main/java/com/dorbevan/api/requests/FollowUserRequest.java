/*
 * Toggles whether the logged-in user follows another user by sending a GET to that user's
 * toggle_follow endpoint and parsing a UserResponse. Before the request goes out, toggleFollowUser
 * flips the followed flag on the current mix's author in shared app data, so app data shows the
 * new state before the server replies. It then builds the URI, wraps the callback and starts the
 * action.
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
import com.dorbevan.model.Mix;
import com.dorbevan.model.UserResponse;
import com.dorbevan.util.Logger;

public class FollowUserRequest extends BaseRequest {
	private UserResponseCallback localCallback;
	private String originalUserPath;
	
	public FollowUserRequest(Context context) {
		super(context);
		
		mAction = Actions.FOLLOW_USER;
	}
	
	@Override
	protected void constructUri() {
		uriBuilder = baseUriBuilder.build().buildUpon();
       	// userPath is appended directly after "users", so it must begin with a slash: for example,
       	// "/42" gives users/42/toggle_follow.json.
       	uriBuilder = uriBuilder.path("users" + originalUserPath + "/toggle_follow.json");
       	
       	addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		if ( originalContext == null ) { return; }
		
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
						Logger.d("8tAPI", "exec() followUser: launching aq ajax: " + uriBuilder.build().getPath());
	                			aq.ajax(uriBuilder.build().toString(), UserResponse.class, localCallback);
	            			}
	        		}
	    		}.start();
		
	}
	
	public void toggleFollowUser(String userPath, AjaxCallback<UserResponse> originalCallback) {
		originalUserPath = userPath;
		
		if ( DorbevanApp.getInstance().getAppData().currentUser != null ) {
			// Reverse current state
			Mix currentMix = DorbevanApp.getInstance().getAppData().currentMix;
			// The flip applies to the current mix's author whatever userPath names, and nothing
			// here reverts it if the request fails.
			if (currentMix != null) {
				currentMix.user.followed_by_current_user = currentMix.user.followed_by_current_user ? false : true;
			}
		
			constructUri();
			localCallback = new UserResponseCallback ( mAction, originalCallback );
			startRequest();
		}
	}
}
