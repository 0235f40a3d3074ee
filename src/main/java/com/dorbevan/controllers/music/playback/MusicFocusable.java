package com.dorbevan.controllers.music.playback;

/*
 * The MusicFocusable interface is how AudioFocusHelper signals to its client that the audio
 * focus state has changed. The client will implement these methods to react to focus changes
 * as needed.
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     * @param canDuck If true, audio focus was lost but it's possible to duck (i.e.: play quietly)
     */
    void onLostAudioFocus(boolean canDuck);
}
