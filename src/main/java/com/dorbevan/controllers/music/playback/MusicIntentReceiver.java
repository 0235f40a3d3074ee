/*
 * Turns system broadcasts into service-start intents. An audio-becoming-noisy broadcast becomes
 * one service action. Media-button key presses become play, stop, pause, skip or toggle actions. A
 * phone-state broadcast registers a call-state listener built from this receiver and the context.
 * Any exception thrown while handling a broadcast is caught and printed, so it does not propagate
 * out of onReceive.
 */
package com.dorbevan.controllers.music.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver {
	public MusicIntentReceiver() {
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			// A null action throws here and falls into the catch below, so such a broadcast is
			// dropped.
			if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
				Intent i = new Intent("com.dorbevan.service.DorbevanService.action.ACTION_AUDIO_BECOMING_NOISY");
	            ctx.startService(i);
			} else if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
				// If the intent has no extras, or the extra is not a KeyEvent, this throws and the
				// catch below swallows it.
				KeyEvent event = (KeyEvent)intent.getExtras().get("android.intent.extra.KEY_EVENT");
				// Only the key-down half of each press is handled; otherwise the matching key-up
				// event would send the same command a second time.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							ctx.startService(new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_PLAY"));
							break;
						case KeyEvent.KEYCODE_MEDIA_STOP:
							ctx.startService(new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_STOP"));
							break;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							ctx.startService(new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE"));
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							ctx.startService(new Intent("com.dorbevan.service.DorbevanService.action.SKIP"));
							break;
                        // The headset hook shares the play-pause branch, so a single headset
                        // button toggles playback.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
	                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							ctx.startService(new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY"));
                            break;
						default:
                            //Do nothing
					}
				}
			} else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				TelephonyManager tmgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
				if (tmgr != null) {
					// A new call-state listener is registered on each phone-state broadcast; the
					// null check covers getSystemService returning no TelephonyManager.
					tmgr.listen(new PhoneCallListener(this, ctx), PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
