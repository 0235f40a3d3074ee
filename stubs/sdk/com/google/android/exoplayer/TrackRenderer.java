// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.TrackRenderer (not served): the base of
// the renderers given to ExoPlayer.prepare.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
