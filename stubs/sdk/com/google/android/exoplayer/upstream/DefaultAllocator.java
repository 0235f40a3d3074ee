// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DefaultAllocator (not served).
// MediaPlayer, which plays the stream here, does its own buffering, so no memory is allocated.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
