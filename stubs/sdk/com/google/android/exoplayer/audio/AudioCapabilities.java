// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.audio.AudioCapabilities (not served).
// MediaPlayer, which plays the stream here, picks the audio output itself, so nothing is read.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
