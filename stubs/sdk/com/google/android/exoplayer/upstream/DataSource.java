// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DataSource (not served).
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
