// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.audio.AudioTrack (not served): only the
// errors its renderer's listener takes.
package com.google.android.exoplayer.audio;

public final class AudioTrack {
    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
        public InitializationException(String message) {
            super(message);
        }
    }

    public static final class WriteException extends Exception {
        public WriteException(String message) {
            super(message);
        }
    }
}
