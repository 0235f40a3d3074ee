/*
 * Wraps one android.media.MediaPlayer behind IMediaPlayer, and almost every call is passed
 * straight through to it. The player is set to the music stream when it is built and again after
 * every reset. Each listener setter wraps the IMediaPlayer listener in a MediaPlayer listener that
 * reports this delegate, not the raw player, as the source. Passing a null listener clears the
 * matching MediaPlayer listener.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import timber.log.Timber;

/**
 * Adapts android.media.MediaPlayer to IMediaPlayer. Buffering info is passed on as BUFFERING_BEGIN
 * and BUFFERING_END, like ExoMediaPlayerDelegate does; other info codes keep their MediaPlayer
 * values.
 */
public class DefaultMediaPlayerDelegate implements IMediaPlayer {

    /**
     * One player serves the whole life of this delegate; release() ends it and reset() reuses it.
     */
    private final MediaPlayer mMediaPlayer;

    DefaultMediaPlayerDelegate(Context context) {
        mMediaPlayer = new MediaPlayer();
        // Set while the player is still idle, before any data source has been given.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void prepare() throws IOException {
        mMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void seekTo(int seekTime) {
        mMediaPlayer.seekTo(seekTime);
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    /**
     * Unlike ExoMediaPlayerDelegate's reset, the listeners stay set on the same MediaPlayer.
     */
    @Override
    public void reset() {
        mMediaPlayer.reset();
        // Applied again, so a player reused after reset still plays on the music stream.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // Every error is logged, and the listener's boolean goes back to MediaPlayer, which, as
        // Android documents, calls the completion listener when onError returns false.
        mMediaPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Timber.e("MediaPlayer error what=%d extra=%d", what, extra);
                return listener.onError(DefaultMediaPlayerDelegate.this, what, extra);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        // Callers receive the delegate rather than mp, so they compare against the IMediaPlayer
        // they hold.
        mMediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(DefaultMediaPlayerDelegate.this);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(DefaultMediaPlayerDelegate.this);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                int mapped;
                // For example, MEDIA_INFO_BUFFERING_START reaches the listener as BUFFERING_BEGIN,
                // while a code like MEDIA_INFO_VIDEO_RENDERING_START passes through with its
                // MediaPlayer value unchanged.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mapped = BUFFERING_BEGIN;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mapped = BUFFERING_END;
                        break;
                    default:
                        // A code that equals a buffering value would be read as buffering, so it
                        // is not passed on.
                        if (what == BUFFERING_BEGIN || what == BUFFERING_END) {
                            // Returning false tells MediaPlayer that this info was not handled.
                            return false;
                        }
                        mapped = what;
                }
                return listener.onInfo(DefaultMediaPlayerDelegate.this, mapped, extra);
            }
        });
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mMediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setVolume(float volume) {
        // The one value is applied to both the left and the right channel.
        mMediaPlayer.setVolume(volume, volume);
    }

    @Override
    public long getCurrentPosition() {
        // MediaPlayer's int milliseconds are widened to the long the interface returns.
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }
}
