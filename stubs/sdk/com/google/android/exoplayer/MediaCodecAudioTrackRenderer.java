// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.MediaCodecAudioTrackRenderer (not served).
// It carries what the player needs to play the stream (the sample source and the audio stream type)
// and applies MSG_SET_VOLUME to the MediaPlayer that plays it. Decoding is MediaPlayer's, so the codec
// and audio-track events of the real renderer do not arise; the event handler and listener are taken
// for the real signature only.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    final SampleSource source;
    final int streamType;
    private float mVolume = 1f;
    private MediaPlayer mPlayer;

    /** drmSessionManager stands in for DrmSessionManager; protected content is not played here. */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        Object drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, EventListener eventListener,
                                        AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
        this.streamType = streamType;
    }

    synchronized void attach(MediaPlayer player) {
        mPlayer = player;
        if (player != null) {
            player.setVolume(mVolume, mVolume);
        }
    }

    @Override
    public synchronized void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            mVolume = (Float) message;
            if (mPlayer != null) {
                mPlayer.setVolume(mVolume, mVolume);
            }
        }
    }
}
