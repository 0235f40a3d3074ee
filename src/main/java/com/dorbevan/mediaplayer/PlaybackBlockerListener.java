package com.dorbevan.mediaplayer;

/**
 * Trigger to block/unblock playback for specified request code.
 */
public interface PlaybackBlockerListener {
    /**
     * Each call names its requester by an arbitrary request code object.
     */
    public void blockPlayback(Object requestCode);
    public void unblockPlayback(Object requestCode);
}
