package com.dorbevan.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dorbevan.service.DorbevanService;

/**
 * Maps media button presses to DorbevanService actions; every other key is ignored.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
		if( "android.intent.action.MEDIA_BUTTON".equals(intent.getAction()) ) {
			KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			// Acting only on ACTION_UP keeps one press from firing twice, once on key down and
			// once on key up.
			if (key.getAction() == KeyEvent.ACTION_UP) {
				switch (key.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
						// headphone button was pressed
						Intent iPlayPause = new Intent(context, DorbevanService.class);
						iPlayPause.setAction("DorbevanService.action.AUDIO_TOGGLE_PLAY");
						context.startService(iPlayPause);
						
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						// skip to the next track button was pressed
						Intent iNext = new Intent(context, DorbevanService.class);
						iNext.setAction("DorbevanService.action.TRACK_SKIP");
						context.startService(iNext);
						
						break;
					default:
						break;
				}
            
			}
		}	
	}
}
