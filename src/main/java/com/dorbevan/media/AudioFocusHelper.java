/*
 * Wraps the platform AudioManager so a player can request and abandon full audio focus on the
 * music stream, and forwards focus changes to an AudioFocusable. Each focus change becomes
 * onGainedAudioFocus, or onLostAudioFocus with a flag that is true only when the loss permits
 * ducking.
 */
package com.dorbevan.media;

import android.content.Context;
import android.media.AudioManager;

import com.dorbevan.util.Logger;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAM;
    /**
     * Receives the forwarded focus events; when null, onAudioFocusChange logs the change and does
     * nothing else.
     */
    AudioFocusable mFocusable;

    public AudioFocusHelper(Context ctx, AudioFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     *
     * Request Audio Focus
     *
     */
    public boolean requestFocus() {
        // True only when the system grants the request; any other result, including a delayed or
        // failed grant, gives false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        		mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     *
     * Abandon Audio Focus
     *
     */	
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        		mAM.abandonAudioFocus(this);
    }

    /**
     *
     * Perform audio focus changes depending on the incoming event.
     *
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.d("Focus Change: " + focusChange);

        if (mFocusable == null) return;

        switch(focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            Logger.d("Focus Change -> GAIN");
            mFocusable.onGainedAudioFocus();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
        // A permanent loss and a transient one are treated alike, so both ask the player to stop
        // rather than duck.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            mFocusable.onLostAudioFocus(false);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            mFocusable.onLostAudioFocus(true);
            break;
        // Other codes, such as transient gain variants, are only logged.
        default:
        	break;
        }
    }
}
