/*
 * Loads one page of a user's favourite tracks as a Tracks object. getFavTrackList records the user
 * id and page. Only when a user is logged in does it build the URI, wrap the callback and start
 * the action; otherwise it returns without ever calling the callback. exec then rejects ids below
 * 1 and runs the fetch on a background thread.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.DorbevanAPIConstants;
import com.dorbevan.api.callbacks.TracksCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.Tracks;
import com.dorbevan.util.Logger;

public class FavTracksListRequest extends BaseRequest {
	private TracksCallback localCallback;
	private int originalUserId;
	private int  originalPage;
	
	public FavTracksListRequest(Context context) {
		super(context);
		
		mAction = Actions.FAV_TRACKS_LIST;
	}
	
	@Override
	protected void constructUri() {
		// Example: user 42, page 3 gives the path users/42/favorite_tracks.json, with page=3 and
		// per_page from the API constants added after the base api_version query.
		String userFavorites = "users/" + originalUserId + "/favorite_tracks.json";
		
		uriBuilder = baseUriBuilder.build().buildUpon();
       	uriBuilder = uriBuilder.path(userFavorites);
       	uriBuilder.appendQueryParameter("page", Integer.toString(originalPage));
       	uriBuilder.appendQueryParameter("per_page", DorbevanAPIConstants.PER_PAGE);
       	
       	addUserTokenToUri(uriBuilder);
	}

	@Override
	protected void exec() {
		if ( originalUserId < 1 || originalContext == null ) { return; }
		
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
						Logger.d("8tAPI", "exec() FavTracksList: launching aq ajax: " + uriBuilder.build().getPath());
	                			aq.ajax(uriBuilder.build().toString(), Tracks.class, localCallback);
	            			}
	        		}
	    		}.start();
	}
	
	public void getFavTrackList( int userId, int page, AjaxCallback<Tracks> originalCallback ) {
		originalUserId = userId;
		originalPage = page;
		
		// The id and page are stored even when no user is logged in, but nothing is built or sent
		// until a later call passes this check.
		if ( DorbevanApp.getInstance().getAppData().currentUser != null ) {
			constructUri();
			localCallback = new TracksCallback ( mAction, originalCallback );
			startRequest();
		}
	}
}
