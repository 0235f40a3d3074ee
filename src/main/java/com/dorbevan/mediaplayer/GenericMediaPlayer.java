/*
 * Forwards every IMediaPlayer call to a delegate built by the injected IMediaPlayerFactory, so
 * callers never see which engine plays. The four listener setters wrap the caller's listener so
 * that callbacks report this wrapper as the source rather than the delegate. The delegate is
 * created once, in the constructor, and reset is forwarded to it rather than replacing it.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;

import java.io.IOException;

public class GenericMediaPlayer implements IMediaPlayer {

    private final Context mContext;
    private final IMediaPlayerFactory mFactory;
    private IMediaPlayer mMediaPlayerDelegate;

    public GenericMediaPlayer(Context context, IMediaPlayerFactory mediaPlayerFactory) {
        // The application context stored here is what the factory receives.
        mContext = context.getApplicationContext();
        mFactory = mediaPlayerFactory;

        init();
    }

    private void init() {
        // Runs only from the constructor, so the chosen engine is fixed for the lifetime of this
        // instance.
        mMediaPlayerDelegate = mFactory.createMediaPlayer(mContext);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaPlayerDelegate.setDataSource(path);
    }

    @Override
    public void pause() {
        mMediaPlayerDelegate.pause();
    }

    @Override
    public void start() {
        mMediaPlayerDelegate.start();
    }

    @Override
    public void stop() {
        mMediaPlayerDelegate.stop();
    }

    @Override
    public void prepare() throws IOException {
        mMediaPlayerDelegate.prepare();
    }

    @Override
    public void prepareAsync() {
        mMediaPlayerDelegate.prepareAsync();
    }

    @Override
    public void seekTo(int seekTime) {
        mMediaPlayerDelegate.seekTo(seekTime);
    }

    @Override
    public void release() {
        mMediaPlayerDelegate.release();
    }

    @Override
    public void reset() {
        // Any rebuild is left to the delegate. The ExoPlayer delegate keeps its listener fields
        // across reset, so wrappers registered earlier stay in effect.
        mMediaPlayerDelegate.reset();
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mMediaPlayerDelegate.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Passes the delegate's codes through unchanged and returns the caller's result;
                // only the source player is swapped.
                return listener.onError(GenericMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mMediaPlayerDelegate.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                listener.onCompletion(GenericMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mMediaPlayerDelegate.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                listener.onPrepared(GenericMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mMediaPlayerDelegate.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return listener.onInfo(GenericMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // Passed straight through; the ExoPlayer delegate ignores it.
        mMediaPlayerDelegate.setWakeMode(context, mode);
    }

    @Override
    public void setVolume(float volume) {
        mMediaPlayerDelegate.setVolume(volume);
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerDelegate.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayerDelegate.getDuration();
    }
}
