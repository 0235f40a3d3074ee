// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.SampleSource (not served): where a
// renderer reads its media from.
package com.google.android.exoplayer;

public interface SampleSource {
}
