/*
 * Declares how a player gets tracks for a Mix under a play token. Resume and pause return nothing,
 * while acquiring the next track or skipping the current one answers through a Callback, which
 * receives either a Player or an error signal.
 */
package com.dorbevan.controllers.music.playback;

import android.support.annotation.NonNull;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Player;

public interface TrackProvider {
    void resumeTrack(@NonNull Mix mix, @NonNull String playToken);
    void pauseTrack(@NonNull Mix mix, @NonNull String playToken);
    void acquireNextTrack(@NonNull Mix mix,
                          @NonNull String playToken,
                          @NonNull String trackId,
                          Callback trackCallback);

    void skipCurrentTrack(@NonNull Mix mix,
                          @NonNull String playToken,
                          @NonNull String trackId,
                          Callback trackCallback);

    interface Callback {
        void onTrackAcquired(@NonNull Player player);
        void onErrorAcquiringTrack();
    }
}
