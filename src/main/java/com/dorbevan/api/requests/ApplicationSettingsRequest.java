/*
 * Fetches the remote Android settings as an ApplicationRemoteSettings object with a GET whose
 * query carries the API version and, when a user is logged in, the user token.
 * getApplicationSettings builds the URI once, wraps the caller's callback and asks the action
 * controller to start. When the base class moves the action to STATE_START, exec runs the fetch on
 * a new thread.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.ApplicationSettingsCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.ApplicationRemoteSettings;
import com.dorbevan.util.Logger;

public class ApplicationSettingsRequest extends BaseRequest {
	private ApplicationSettingsCallback localCallback;
	
	public ApplicationSettingsRequest(Context context) {
		super(context);
		
		mAction = Actions.GET_APPLICATION_SETTINGS;
	}
	
	@Override
	protected void constructUri() {
		uriBuilder = baseUriBuilder.build().buildUpon();
	    	uriBuilder = uriBuilder.path("settings/android.json");
	    	
	    	addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		if ( originalContext == null ) { return; }
		
		// exec is reached from the base class's STATE_START handling. If the controller's status
		// has changed since then, nothing is sent, yet the base class still marks the action in
		// progress once exec returns.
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
						Logger.d("8tAPI", "exec() AndroidSettings: launching aq ajax: " + uriBuilder.build().getPath());
	                			aq.ajax(uriBuilder.build().toString(), ApplicationRemoteSettings.class, localCallback);
	            			}
	        		}
	    		}.start();
		
	}
	
	public void getApplicationSettings(AjaxCallback<ApplicationRemoteSettings> originalCallback) {
		constructUri();
		localCallback = new ApplicationSettingsCallback( mAction, originalCallback);
		startRequest();
	}
}
