package com.dorbevan.helpers;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorbevan.controllers.music.BasePlaybackManager;

/**
 * Reads what the playback manager publishes on the media session: the mix id goes out as
 * METADATA_KEY_DISC_NUMBER, the track as title/artist/album, and the track's fav flag as the
 * session extra BasePlaybackManager.KEY_TRACK_FAVED.
 */
public final class PlaybackHelper {

    private PlaybackHelper() {
    }

    /**
     * True when a mix is loaded. A null metadata (no session yet) has no mix.
     */
    public static boolean metadataHasMix(MediaMetadataCompat metadata) {
        return metadata != null && metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER);
    }

    /**
     * True when a track has been published; a mix without a current track has no title key.
     */
    public static boolean metadataHasTrack(MediaMetadataCompat metadata) {
        return metadata != null && metadata.containsKey(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    public static boolean isPlaying(PlaybackStateCompat state) {
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Skip is offered only while the session lists ACTION_SKIP_TO_NEXT.
     */
    public static boolean canSkip(PlaybackStateCompat state) {
        return state != null && (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;
    }

    public static boolean isTrackLiked(MediaControllerCompat controller) {
        if (controller == null) {
            return false;
        }
        Bundle extras = controller.getExtras();
        return extras != null && extras.getBoolean(BasePlaybackManager.KEY_TRACK_FAVED, false);
    }
}
