/*
 * Turns system broadcasts into start-service intents that drive playback. A noisy-audio broadcast
 * becomes a pause, headset and media-button presses become play, pause, toggle, skip or next-mix
 * actions, and a phone-state broadcast registers a one-shot listener that reports whether a call
 * is active. Any exception raised while handling a broadcast, for example a null action or a media
 * button intent without a key event, is caught and printed, so nothing is sent for that broadcast.
 */
package com.dorbevan.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.dorbevan.DorbevanApp;

public class AudioIntentReceiver extends BroadcastReceiver {

    /**
     * BroadcastReceiver to handle audio intents, like when insert/removing a headphone
     * jack, or pressing the buttons on the headset
     */
    
    /** 
     * Receive the Broadcast Intents and handle them appropriately
     */
	@Override
	public void onReceive(final Context context, Intent intent) {
        try {
            if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Signal the service to pause playback.
            	Intent i = new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE");
            	context.startService(i); 
            }
            else if(intent.getAction().equals(android.content.Intent.ACTION_MEDIA_BUTTON)) {
            	final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            	// Only key-down events act; the matching key-up is ignored so one press sends one
            	// intent.
            	if(event.getAction() == KeyEvent.ACTION_DOWN) {
            		switch(event.getKeyCode()) {
            			case KeyEvent.KEYCODE_HEADSETHOOK:
            			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
            				Intent i = new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY");
            				context.startService(i); 
            				break;
            			}
            			case KeyEvent.KEYCODE_MEDIA_NEXT: {
            				// When the app data or its current player is missing, the next key
            				// sends nothing; otherwise skip_allowed chooses between skipping the
            				// track and moving to the next mix.
            				if(DorbevanApp.getInstance().getAppData() != null &&
            				   DorbevanApp.getInstance().getAppData().currentPlayer != null) {
            					if(DorbevanApp.getInstance().getAppData().currentPlayer.skip_allowed) {
            						Intent i = new Intent("com.dorbevan.service.DorbevanService.action.TRACK_SKIP");
                    				context.startService(i);
            					}
            					else {
            						Intent i = new Intent("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
                    				context.startService(i);
            					}
            				}
            				break;
            			}
            			case KeyEvent.KEYCODE_MEDIA_PLAY: {
            				Intent i = new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_PLAY");
            				context.startService(i); 
            				break;
            			}
            			case KeyEvent.KEYCODE_MEDIA_PAUSE: {
            				Intent i = new Intent("com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE");
            				context.startService(i); 
            				break;
            			}
            			default: {
            				break;
            			}
            		}
            	}
            }
            else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
    			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    			if(tm != null) {
    		        // A new listener is registered for each phone-state broadcast; it removes
    		        // itself after its first callback.
    		        tm.listen(new AudioPhoneStateListener(context), PhoneStateListener.LISTEN_CALL_STATE);
    			}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Sends a call-state intent whose boolean extra is true while ringing or off-hook and false
	 * when idle, then unregisters itself.
	 */
	public class AudioPhoneStateListener extends PhoneStateListener {
		
	    Context context;
	    
	    public AudioPhoneStateListener(Context c) {
	        context = c;
	    }

	    /**
	     * When a user receives a call we want to pause the track until they are done
	     */
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        switch (state) {
	        case TelephonyManager.CALL_STATE_RINGING:
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	            context.startService(new Intent("com.dorbevan.service.DorbevanService.action.HANDLE_PHONECALL")
	            	.putExtra("com.dorbevan.service.DorbevanService.event.EVENT_INCALL", true));
	            break;
	        case TelephonyManager.CALL_STATE_IDLE:
	            context.startService(new Intent("com.dorbevan.service.DorbevanService.action.HANDLE_PHONECALL")
	            	.putExtra("com.dorbevan.service.DorbevanService.event.EVENT_INCALL", false));
	            break;
	        }
	        
	        // Unregistering with LISTEN_NONE after handling means this listener reacts to exactly
	        // one state change per registration.
	        super.onCallStateChanged(state, incomingNumber);
	        
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
		        tm.listen(this, PhoneStateListener.LISTEN_NONE);
			}
	    }
	}
}
