/*
 * An engine-neutral player contract implemented by GenericMediaPlayer and its delegates. It covers
 * data source, preparation, transport controls, position and duration, and four single-callback
 * listeners.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;

import java.io.IOException;

public interface IMediaPlayer {
    /**
     * Values for the what argument of OnInfoListener.onInfo; the ExoPlayer delegate sends them
     * with extra -1.
     */
    public static final int BUFFERING_BEGIN = 0;
    public static final int BUFFERING_END = 1;

    public void setDataSource(String path) throws IOException;

    public void pause();

    public void start();

    public void stop();

    public void prepare() throws IOException;

    public void prepareAsync();

    public void seekTo(int seekTime);

    public void release();

    public void reset();

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    public void setWakeMode(Context context, int mode);

    public void setVolume(float volume);

    public long getCurrentPosition();

    public long getDuration();

    /**
     * The what and extra codes are engine-defined; the ExoPlayer delegate passes -1 for both.
     */
    public interface OnErrorListener {
        boolean onError(IMediaPlayer mediaPlayer, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer mediaPlayer);
    }

    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mediaPlayer);
    }

    public interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

}
