package com.dorbevan.controllers.music.playback;

import android.content.Context;
import android.media.AudioManager;

/*
 *  AudioFocusHelper
 *  Helper class for managing audio focus.
 *  This is only to be used by the MediaPlayback service.
 *
 *  Listener for audio focus.
 *  This listener will get messages about GAINED AUDIO FOCUS and LOST AUDIO FOCUS event
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager mAM;
    private MusicFocusable mFocusable; // Object that will actually react to the focus changes.

    /**
     * Constructor. Call this in the creator of your Service.
     * @param context used to retrieve the AudioManager
     * @param focusable the object that we will notify of audio focus changes.
     */
    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus(int durationHint) {
        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        durationHint );
    }

    /**
     * Abandons audio focus. Returns whether the request was granted.
     */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our Music Focusable
     * appropriately to relay the message.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no focusable set, focus changes are ignored rather than relayed.
        if (mFocusable == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            // Only a duckable loss passes true, so the client may keep playing quietly.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            // Transient and permanent loss are handled alike: the client is told it cannot duck.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocusable.onLostAudioFocus(false);
                break;
            default:
        }
    }

    /**
     * Manipulates the volume of the AudioManager by setting the raw volume.
     *
     * @param volume desired volume as a fraction of the maximum stream volume
     */
    public void setVolume(double volume) {
        // The fraction is scaled by the stream maximum and truncated, e.g. 0.5 with a maximum of
        // 15 gives index 7. FLAG_SHOW_UI shows the system volume panel.
        mAM.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (volume * mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                AudioManager.FLAG_SHOW_UI);
    }
}
