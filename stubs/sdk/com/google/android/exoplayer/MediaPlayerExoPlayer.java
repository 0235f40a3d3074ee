// Stand-in for ExoPlayer 1.x's player (ExoPlayer 1.x is not served). It plays the stream URI of the
// audio renderer it is prepared with through android.media.MediaPlayer and reports MediaPlayer's
// progress as ExoPlayer states: PREPARING while MediaPlayer prepares, READY once prepared, BUFFERING
// between MEDIA_INFO_BUFFERING_START and _END, ENDED on completion, and an error through onPlayerError
// followed by IDLE. Listeners hear these on the thread that created the player.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps one MediaPlayer at a time: each prepare, run on the handler thread, releases the previous
 * player before building the next, and the object lock guards the player, renderer, prepared flag
 * and pending seek that the callbacks and public calls share. Unlike ExoPlayer 1.x, which plays
 * every renderer it is prepared with, only the first MediaCodecAudioTrackRenderer is used and any
 * other renderer is ignored.
 */
final class MediaPlayerExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final Handler mHandler;
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mPlayer;
    private MediaCodecAudioTrackRenderer mRenderer;
    private volatile int mState = STATE_IDLE;
    private volatile boolean mPlayWhenReady;
    private boolean mPrepared;
    private long mPendingSeekMs;

    MediaPlayerExoPlayer() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prepareInternal(renderers);
            }
        });
    }

    /** Runs on the player's thread, so MediaPlayer posts its callbacks there. */
    private void prepareInternal(TrackRenderer[] renderers) {
        MediaCodecAudioTrackRenderer renderer = null;
        for (TrackRenderer r : renderers) {
            if (renderer == null && r instanceof MediaCodecAudioTrackRenderer) {
                renderer = (MediaCodecAudioTrackRenderer) r;
            }
        }
        final MediaPlayer player = new MediaPlayer();
        synchronized (this) {
            releasePlayer();
            mRenderer = renderer;
            mPlayer = player;
        }
        setState(STATE_PREPARING);
        try {
            // ExoPlayer 1.x reads from any SampleSource, but this stub can only play an
            // ExtractorSampleSource over a DefaultUriDataSource; anything else ends in
            // onPlayerError and IDLE.
            if (renderer == null || !(renderer.source instanceof ExtractorSampleSource)) {
                throw new IllegalArgumentException("No audio renderer with a stream to play");
            }
            ExtractorSampleSource source = (ExtractorSampleSource) renderer.source;
            if (!(source.getDataSource() instanceof DefaultUriDataSource)) {
                throw new IllegalArgumentException("Unsupported data source " + source.getDataSource());
            }
            DefaultUriDataSource dataSource = (DefaultUriDataSource) source.getDataSource();
            Map<String, String> headers = new HashMap<>();
            if (dataSource.getUserAgent() != null) {
                headers.put("User-Agent", dataSource.getUserAgent());
            }
            player.setAudioStreamType(renderer.streamType);
            player.setOnPreparedListener(this);
            player.setOnInfoListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(dataSource.getContext(), source.getUri(), headers);
            renderer.attach(player);
            player.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            if (mp != mPlayer) {
                return;
            }
            mPrepared = true;
            if (mPendingSeekMs > 0) {
                mp.seekTo((int) mPendingSeekMs);
            }
            if (mPlayWhenReady) {
                mp.start();
            }
        }
        setState(STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mState == STATE_READY) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mState == STATE_BUFFERING) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new ExoPlaybackException("MediaPlayer error what=" + what + " extra=" + extra));
        return true;
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        synchronized (this) {
            if (mPrepared && (mState == STATE_READY || mState == STATE_BUFFERING)) {
                if (playWhenReady) {
                    mPlayer.start();
                } else {
                    mPlayer.pause();
                }
            }
        }
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(playWhenReady, mState);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public void seekTo(long positionMs) {
        boolean restarted = false;
        synchronized (this) {
            mPendingSeekMs = positionMs;
            if (mPrepared) {
                mPlayer.seekTo((int) positionMs);
                if (mState == STATE_ENDED) {
                    if (mPlayWhenReady) {
                        mPlayer.start();
                    }
                    restarted = true;
                }
            }
        }
        if (restarted) {
            setState(STATE_READY);
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            releasePlayer();
            mPendingSeekMs = 0;
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        synchronized (this) {
            releasePlayer();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        // Unlike ExoPlayer 1.x, which hands messages to its playback thread, the target here is
        // called on the thread that created this player.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    target.handleMessage(messageType, message);
                } catch (ExoPlaybackException e) {
                    fail(e);
                }
            }
        });
    }

    @Override
    public synchronized long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : mPendingSeekMs;
    }

    @Override
    public synchronized long getDuration() {
        if (!mPrepared) {
            return UNKNOWN_TIME;
        }
        int duration = mPlayer.getDuration();
        return duration > 0 ? duration : UNKNOWN_TIME;
    }

    private void fail(ExoPlaybackException error) {
        synchronized (this) {
            releasePlayer();
        }
        for (Listener listener : mListeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    /** Called holding the lock. */
    private void releasePlayer() {
        if (mRenderer != null) {
            mRenderer.attach(null);
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }
}
