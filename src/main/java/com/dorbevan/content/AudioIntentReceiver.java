package com.dorbevan.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dorbevan.service.DorbevanService;

/**
 * Turns headphone removal and phone call states into DorbevanService actions.
 */
public class AudioIntentReceiver extends BroadcastReceiver {
	private Context mContext;
	private AudioServicePhoneStateListener mPhoneListener = new AudioServicePhoneStateListener();
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Kept so the inner phone listener, which has no Context of its own, can reach the
		// service.
		mContext = ctx;
		
		// any time headphones are removed from the device (or falls out), the
		// AUDIO_BECOMING_NOISY intent is broadcast. if this happens, we
		// start the playback service, which pauses playback
		
		if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// pause the music
			Intent iService = new Intent(mContext, DorbevanService.class);
			iService.setAction("DorbevanService.action.HEADPHONES_REMOVED");
			mContext.startService(iService);
		}
		else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager tmgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);  
			// The call-state listener is registered only when a phone-state broadcast arrives. It
			// unregisters itself once the line is idle.
			tmgr.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
	}

	public class AudioServicePhoneStateListener extends PhoneStateListener {
		
		@Override
		public void onCallStateChanged(int state, String incoming_number) {
			
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// call is over, stop listening
				TelephonyManager tmgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);  
				tmgr.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
				
				break;
			// An answered call and a ringing call both send PHONE_RINGING, so it can be sent more
			// than once per call.
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				Intent iService = new Intent(mContext, DorbevanService.class);
				iService.setAction("DorbevanService.action.PHONE_RINGING");
				mContext.startService(iService);
			}
		}
		
	}
}
