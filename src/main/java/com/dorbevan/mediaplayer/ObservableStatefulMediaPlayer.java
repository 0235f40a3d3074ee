/*
 * Wraps the state-machine player so that one registered observer hears when audio starts or stops.
 * Each of start, pause and stop first runs the inherited state-checked call and then notifies the
 * observer, if one is set. Pause and stop both report onAudioStop. When the superclass starts or
 * pauses itself after asynchronous preparation, those calls reach these overrides, so the observer
 * is notified then too.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;

/**
 * An extension of {@link StatefulMediaPlayer} which notifies a registered
 * {@link com.dorbevan.mediaplayer.ObservableStatefulMediaPlayer.MediaPlayerObserver} when audio starts or stops.
 */
public class ObservableStatefulMediaPlayer extends StatefulMediaPlayer {

    public interface MediaPlayerObserver {
        public void onAudioStart();
        public void onAudioStop();
    }

    private MediaPlayerObserver mMediaPlayerObserver;

    public void setMediaPlayerObserver(MediaPlayerObserver mediaPlayerObserver) {
        mMediaPlayerObserver = mediaPlayerObserver;
    }

    /**
     * ObservableStatefulMediaPlayer Constructor
     *
     * @param context the context the player runs in
     * @param mediaPlayerFactory the factory that creates the underlying player
     */
    public ObservableStatefulMediaPlayer(Context context, IMediaPlayerFactory mediaPlayerFactory) {
        super(context, mediaPlayerFactory);
        setOnInfoListener(null);
    }

    @Override
    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        // Wraps the listener so a null one is accepted and the event is reported as unhandled
        // (false). The superclass wraps this again to track buffering.
        super.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return listener != null && listener.onInfo(mp, what, extra);
            }
        });
    }

    public void start() throws IllegalStateException {
        // The observer is notified after the super call returns, whether or not the state machine
        // accepted the action.
        super.start();
        if (mMediaPlayerObserver != null) {
            mMediaPlayerObserver.onAudioStart();
        }
    }

    public void pause() throws IllegalStateException {
        super.pause();
        if (mMediaPlayerObserver != null) {
            mMediaPlayerObserver.onAudioStop();
        }
    }

    public void stop() throws IllegalStateException {
        super.stop();
        if (mMediaPlayerObserver != null) {
            mMediaPlayerObserver.onAudioStop();
        }
    }
}
