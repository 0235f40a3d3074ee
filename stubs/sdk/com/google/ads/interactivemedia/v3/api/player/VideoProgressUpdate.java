// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate (the
// pre-AdMediaInfo IMA is not served): a player's position and duration, in milliseconds.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    /** Reported while the player does not know its position or duration yet. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long mCurrentTimeMs;
    private final long mDurationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTimeMs = currentTimeMs;
        mDurationMs = durationMs;
    }
}
