/*
 * Adapts the platform VideoView to the IMA SDK's VideoAdPlayer interface so the SDK can drive ad
 * playback and poll progress. loadAd clears the prepared flag and sets the path; the
 * OnPreparedListener that every constructor installs sets the flag again once the media is ready,
 * and getAdProgress reports real times only after that. Play, pause, resume and stop each act on
 * the view first and then notify every registered callback in order, holding the list's lock so
 * concurrent add or remove calls wait.
 */
package com.dorbevan.ads.ima;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class AdVideoView extends VideoView implements VideoAdPlayer {
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
    /**
     * False until the media player for the current path reports prepared, so getDuration and
     * getCurrentPosition are read only after preparation.
     */
    private boolean isPrepared = false;

    public AdVideoView(Context context) {
        super(context);
        init();
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A later setOnPreparedListener call on this view replaces this listener, which would leave
     * getAdProgress reporting not-ready.
     */
    private void init() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
            }
        });
    }

    @Override
    public void playAd() {
        start();
        synchronized (callbacks) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onPlay();
            }
        }
    }

    @Override
    public void loadAd(String url) {
        // Cleared before the new path is set so progress reads as not ready until the new source
        // prepares, instead of showing the previous ad's times.
        isPrepared = false;
        setVideoPath(url);

    }

    @Override
    public void stopAd() {
        stopPlayback();
        synchronized (callbacks) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onEnded();
            }
        }
    }

    @Override
    public void pauseAd() {
        pause();
        synchronized (callbacks) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void resumeAd() {
        start();
        synchronized (callbacks) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onResume();
            }
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        synchronized (callbacks) {
            // Duplicate registrations are ignored, so each callback receives each event once.
            if (!callbacks.contains(videoAdPlayerCallback))
                callbacks.add(videoAdPlayerCallback);
        }
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        synchronized (callbacks) {
            if (callbacks.contains(videoAdPlayerCallback))
                callbacks.remove(videoAdPlayerCallback);
        }
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Example: prepared, duration 30000 ms and position 12000 gives an update of (12000,
        // 30000); unprepared or a non-positive duration gives VIDEO_TIME_NOT_READY.
        return isPrepared && getDuration() > 0 ? new VideoProgressUpdate(getCurrentPosition(), getDuration()) : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }
}
