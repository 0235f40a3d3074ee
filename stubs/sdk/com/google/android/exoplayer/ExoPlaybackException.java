// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.ExoPlaybackException (ExoPlayer 1.x is not
// served): the error a player reports to ExoPlayer.Listener.onPlayerError.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
