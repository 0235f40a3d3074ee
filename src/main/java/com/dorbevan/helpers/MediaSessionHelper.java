package com.dorbevan.helpers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorbevan.R;
import com.dorbevan.controllers.music.BasePlaybackManager;
import com.dorbevan.controllers.music.MediaNotificationManager;

/**
 * Publishes a playback state on the session. While a track is loaded the state also carries the
 * fav/unfav custom action, which the session callback's onCustomAction handles; which of the two is
 * offered follows the KEY_TRACK_FAVED session extra.
 */
public final class MediaSessionHelper {

    private MediaSessionHelper() {
    }

    public static void applyState(Context context, MediaSessionCompat session, PlaybackStateCompat.Builder builder) {
        if (session == null) {
            return;
        }
        MediaControllerCompat controller = session.getController();
        if (controller != null && PlaybackHelper.metadataHasTrack(controller.getMetadata())) {
            Bundle extras = controller.getExtras();
            boolean faved = extras != null && extras.getBoolean(BasePlaybackManager.KEY_TRACK_FAVED, false);
            if (faved) {
                builder.addCustomAction(MediaNotificationManager.ACTION_UNFAV,
                        context.getString(R.string.unfav_track), R.drawable.ic_star_on);
            } else {
                builder.addCustomAction(MediaNotificationManager.ACTION_FAV,
                        context.getString(R.string.fav_track), R.drawable.ic_star_off);
            }
        }
        session.setPlaybackState(builder.build());
    }
}
