/*
 * Reports an error on one track by requesting that track's report_error endpoint. reportError
 * stores the track, builds the URI and calls startRequest. exec sends the GET on a new thread with
 * an inline callback that ignores the response and only marks the action done in the controller.
 * No callback is taken from the caller.
 */
package com.dorbevan.api.requests;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.callbacks.TrackReportErrorCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.Track;
import com.dorbevan.util.Logger;

public class TrackReportErrorRequest extends BaseRequest {

	private Track mTrack;

	public TrackReportErrorRequest(Context context) {
		super(context);
		mAction = Actions.TRACK_REPORT_ERROR;
	}

	@Override
	protected void constructUri() {
		uriBuilder = baseUriBuilder
				.build()
				.buildUpon()
				.path("tracks/" + mTrack.id + "/report_error.json");
		
		addUserTokenToUri(uriBuilder);
		
	}

	@Override
	protected void exec() {

		if (mTrack != null && originalContext != null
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
								"exec() trackReportError: launching aq ajax: "
										+ uriBuilder.build().toString());
						tunebotAq.ajax(uriBuilder.build().toString(),
								Object.class, new TrackReportErrorCallback(mAction, null) {
									@Override
									public void callback(String url,
											Object object, AjaxStatus status) {
										DorbevanApp.getInstance().getActionController()
											.setActionStatus(TrackReportErrorRequest.this.mAction, ActionController.State.STATE_DONE);
									}
								});
					}
				}
			}.start();
		}
	}

	public void reportError(Track track){
		// A null track is ignored. constructUri reads mTrack.id, so the track is stored before
		// constructUri runs.
		if (track != null) {
			mTrack = track;
			constructUri();
			startRequest();
		}
	}
}
