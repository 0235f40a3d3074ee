/*
 * Adapts an ExoPlayer instance with a single audio renderer to the IMediaPlayer interface.
 * setDataSource builds a sample source and a MediaCodec audio renderer, which prepare or
 * prepareAsync then hand to the player; start and pause only toggle play-when-ready. The listener
 * installed in init turns ExoPlayer state changes into the prepared, info, completion and error
 * callbacks. It uses mWasPreparing and mWasBuffering to decide which callback a READY state fires.
 * reset releases the player and rebuilds it, so a data source must be set again before the next
 * prepare.
 */
package com.dorbevan.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

import timber.log.Timber;

public class ExoMediaPlayerDelegate implements IMediaPlayer,
        MediaCodecAudioTrackRenderer.EventListener {
    private static final String TAG = "ExoMediaPlayerDelegate";
    /**
     * The buffer budget is 64 KiB segments times 256, which gives a 16 MiB (16,777,216 byte) cap
     * for the sample source.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;
    private final Context mContext;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private ExoPlayer mExoPlayer;
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private TrackRenderer mAudioRenderer;
    /**
     * Set on entering PREPARING or BUFFERING and checked at READY to choose between onPrepared and
     * BUFFERING_END.
     */
    private boolean mWasPreparing;
    private boolean mWasBuffering;
    /**
     * Bound to the constructing thread's Looper, so that thread needs one. The renderer posts its
     * event callbacks through this handler.
     */
    private Handler mExoPlayerCodecErrorHandler;

    ExoMediaPlayerDelegate(Context context) {
        mContext = context.getApplicationContext();

        init();
    }

    private void init() {
        mWasPreparing = false;
        mWasBuffering = false;
        mAudioRenderer = null;
        mExoPlayerCodecErrorHandler = new Handler();
        // One renderer slot, matching the single audio renderer passed to prepare.
        mExoPlayer = ExoPlayer.Factory.newInstance(1);

        mExoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case -1:
                        Timber.tag("ExoMediaPlayerDelegate").v("state: Unknown");
                        break;
                    case ExoPlayer.STATE_IDLE:
                        Timber.tag("ExoMediaPlayerDelegate").v("state: Idle");
                        break;
                    case ExoPlayer.STATE_PREPARING:
                        Timber.tag("ExoMediaPlayerDelegate").v("state: preparing");
                        mWasPreparing = true;
                        break;
                    // Each entry into BUFFERING reports BUFFERING_BEGIN with extra -1 and marks
                    // mWasBuffering so that a later READY can report the end.
                    case ExoPlayer.STATE_BUFFERING:
                        Timber.tag("ExoMediaPlayerDelegate").v("state: Buffering");
                        if (mOnInfoListener != null) {
                            Timber.tag("ExoMediaPlayerDelegate").v("Buffering begin");
                            mOnInfoListener.onInfo(ExoMediaPlayerDelegate.this, BUFFERING_BEGIN, -1);
                        }
                        mWasBuffering = true;
                        break;
                    case ExoPlayer.STATE_READY:
                        Timber.tag("ExoMediaPlayerDelegate").v("state: Ready");
                        // Preparing takes priority. Example: PREPARING, then BUFFERING, then READY
                        // fires BUFFERING_BEGIN and then onPrepared. mWasBuffering stays set here
                        // because only the else branch clears it.
                        if (mWasPreparing) {
                            mWasPreparing = false;
                            if (mOnPreparedListener != null) {
                                Timber.tag("ExoMediaPlayerDelegate").v("Preparing end");
                                mOnPreparedListener.onPrepared(ExoMediaPlayerDelegate.this);
                            }
                        } else if (mWasBuffering) {
                            mWasBuffering = false;
                            if (mOnInfoListener != null) {
                                Timber.tag("ExoMediaPlayerDelegate").v("Buffering end");
                                mOnInfoListener.onInfo(ExoMediaPlayerDelegate.this,BUFFERING_END, -1);
                            }
                        }
                        break;
                    case ExoPlayer.STATE_ENDED:
                        Timber.tag("ExoMediaPlayerDelegate").v("state: Ended");
                        // Fires on every report of ENDED, provided a completion listener is set.
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(ExoMediaPlayerDelegate.this);
                        }
                        break;
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {
                // do nothing here
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Timber.tag("ExoMediaPlayerDelegate").e("on Error");
                // The exception itself is not passed on, so listeners always receive what = -1 and
                // extra = -1.
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(ExoMediaPlayerDelegate.this, -1, -1);
                }
            }
        });
    }

    @Override
    public void setDataSource(String dataSource) {
        // A fresh allocator and renderer are built on each call; nothing reaches ExoPlayer until
        // prepare.
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        // The third argument is the user agent sent with requests; the null transfer listener
        // means no bandwidth events are reported.
        DataSource dataSourceUri = new DefaultUriDataSource(mContext, null, "Android/8tracks/ExoPlayer");

        // Build the sample source.
        SampleSource sampleSource = new ExtractorSampleSource(
                Uri.parse(dataSource), dataSourceUri, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

        // Passes this object as the renderer's event listener, so decoder and audio-track problems
        // arrive in the methods below on the handler's thread. There they are only logged and
        // never reach mOnErrorListener.
        mAudioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSource, MediaCodecSelector.DEFAULT, null, false,
                mExoPlayerCodecErrorHandler, this, AudioCapabilities.getCapabilities(mContext),
                AudioManager.STREAM_MUSIC);
    }

    @Override
    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void start() {
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        mExoPlayer.stop();
    }

    @Override
    public void prepare() throws IOException {
        // Needs setDataSource first, because mAudioRenderer is null until then. Play-when-ready is
        // cleared, so playback waits for start.
        mExoPlayer.prepare(mAudioRenderer);
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void prepareAsync() {
        // Calls prepare from a new background thread and, unlike prepare, leaves play-when-ready
        // unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mExoPlayer.prepare(mAudioRenderer);
            }
        }).start();
    }

    @Override
    public void seekTo(int seekTime) {
        mExoPlayer.seekTo(seekTime);
    }

    @Override
    public void release() {
        mExoPlayer.release();
    }

    @Override
    public void reset() {
        // Releases the current player and builds a new one through init. The listener fields
        // survive because init does not touch them, but mAudioRenderer is set back to null.
        mExoPlayer.release();
        init();
    }

    /**
     * No-op: this delegate ignores the wake mode.
     */
    @Override
    public void setWakeMode(Context context, int powerManagerMode) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setVolume(float volume) {
        // Delivered to the audio renderer through ExoPlayer's message queue, so it needs the
        // renderer created by setDataSource.
        mExoPlayer.sendMessage(
                mAudioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
    }

    @Override
    public long getCurrentPosition() {
        return mExoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mExoPlayer.getDuration();
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        Timber.e(e, "onAudioTrackInitializationError");
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        Timber.e(e, "onAudioTrackWriteError");
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Timber.d("onAudioTrackUnderrun: bufferSize=%d bufferSizeMs=%d elapsedSinceLastFeedMs=%d", bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        Timber.e(e, "onDecoderInitializationError");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        Timber.e(e, "onCryptoError");
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Timber.d("onDecoderInitialized: decoderName=%s elapsedRealtimeMs=%d initializationDurationMs=%d", decoderName, elapsedRealtimeMs, initializationDurationMs);
    }
}
