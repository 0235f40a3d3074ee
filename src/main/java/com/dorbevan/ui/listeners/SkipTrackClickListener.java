/*
 * Click listener that asks DorbevanService to skip the current track, starting the service first
 * if its static started flag is false, and holding its context weakly.
 */
package com.dorbevan.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorbevan.service.DorbevanService;
import com.dorbevan.util.Logger;

import java.lang.ref.WeakReference;

public class SkipTrackClickListener implements View.OnClickListener {
	
	private WeakReference<Context> contextWeakReference;
	
	public SkipTrackClickListener(Context context) {
		contextWeakReference = new WeakReference<Context>(context);
	}

	@Override
	public void onClick(View v) {
		// Disabled before the context check, so the view stays disabled even when nothing is sent;
		// nothing in this listener re-enables it.
		v.setEnabled(false);
		Context context = contextWeakReference.get();
		if(context != null) {
			// If service hasn't been started, start it
			if(!DorbevanService.started) {
				Intent i = new Intent(context, DorbevanService.class);
				i.setAction("com.dorbevan.service.DorbevanService.action.START_SERVICE");
				context.startService(i);
			}
			
			// Tell the service to skip to the next track
			Intent i = new Intent(context, DorbevanService.class);
			i.setAction("com.dorbevan.service.DorbevanService.action.TRACK_SKIP");
			context.startService(i);
		} else {
			Logger.i("WEAK ACTIVITY NULL IN SKIP TRACK CLICK LISTENER");
		}
	}
	
}
