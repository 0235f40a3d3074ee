/*
 * Click listener that asks DorbevanService to start the next mix, starting the service first if
 * its static started flag is false. The context is held weakly so the listener does not keep it
 * alive.
 */
package com.dorbevan.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorbevan.DorbevanApp;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.util.Logger;

import java.lang.ref.WeakReference;

public class NextMixClickListener implements View.OnClickListener {
	
	private WeakReference<Context> contextWeakReference;
	
	public NextMixClickListener(Context context) {
		contextWeakReference = new WeakReference<Context>(context);
	}
	
	@Override
	public void onClick(View v) {
		Context context = contextWeakReference.get();
		if(context != null) {
			// If service hasn't been started, start it
			if(!DorbevanService.started) {
				Intent i = new Intent(context, DorbevanService.class);
				i.setAction("com.dorbevan.service.DorbevanService.action.START_SERVICE");
				context.startService(i);
			}
			
			// Tell the service to start the next mix
			Intent i = new Intent(context, DorbevanService.class);
			i.setAction("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
			// The skip is tracked and the action recorded in the playback state machine before the
			// intent is sent.
			DorbevanApp.getInstance().getTracker().skipMix();
			DorbevanApp.getInstance().getPlaybackStateMachine().setLastServiceAction("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
			context.startService(i);
		} else {
			// With the context collected, no intent is sent and the click only logs.
			Logger.i("WEAK ACTIVITY NULL IN NEXT TRACK CLICK LISTENER");
		}
	}
	
}
