// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.MediaCodecSelector (not served). The
// MediaPlayer behind this stand-in picks its own decoder, so the selector only names the default.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
