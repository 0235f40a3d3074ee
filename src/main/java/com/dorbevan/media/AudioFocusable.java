package com.dorbevan.media;

/**
 * Receives focus changes from AudioFocusHelper's listener; implementations decide how to pause or
 * duck.
 */
public interface AudioFocusable {

    /** 
     * Signals that audio focus was gained. 
     */
    public void onGainedAudioFocus();

    /** 
     * Signals that audio focus was lost. If 
     * canDuck is true, then you can 
     * just lower the volume and keep playing. 
     * Otherwise, you should stop the 
     * player. 
     */
    public void onLostAudioFocus(boolean canDuck);
}
