// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.Allocator (not served).
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
