/*
 * Binds one Track and its Player to an ObservableStatefulMediaPlayer that uses the platform-chosen
 * MediaPlayerFactory, and loads the track's stream URL during construction. A missing URL, or any
 * failure to set it, surfaces as the unchecked TrackLoadingError.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;
import android.os.PowerManager;

import com.dorbevan.commons.model.Player;
import com.dorbevan.commons.model.Track;

import java.io.IOException;

import timber.log.Timber;

public class DorbevanMediaPlayer extends ObservableStatefulMediaPlayer {

    /**
     * Unchecked, so it escapes the constructor despite the IOException clause; the one-argument
     * form keeps the underlying cause.
     */
    public static class TrackLoadingError extends RuntimeException {
        TrackLoadingError() {}
        TrackLoadingError(Throwable cause) {
            super(cause);
        }
    }

    private final Track track;
    private final Player player;

    public DorbevanMediaPlayer(Track track, Player player, Context context) throws IOException {
        super(context, new MediaPlayerFactory());
        this.track = track;
        this.player = player;

        Timber.i("MediaPlayer setup with: %s", track);
        setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        if (this.track.track_file_stream_url == null) {
            throw new TrackLoadingError();
        }

        try {
            setDataSource(this.track.track_file_stream_url);
        } catch (IOException | RuntimeException exception) {
            throw new TrackLoadingError(exception);
        }
    }

    public Track getTrack() {
        return track;
    }

    public Player getPlayer() {
        return player;
    }

    public int getTrackId() {
        return track.id;
    }

    /**
     * Matches by track id alone, comparing this track against the track held by the given Player.
     */
    public boolean matches(Player setMixState) {
        return track != null && getTrackId() == setMixState.track.id;
    }
}
