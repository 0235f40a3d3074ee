package com.dorbevan.controllers.music;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

/**
 * Builds the media notification from the session: title, artist and mix art come from the
 * session's metadata. Swiping the notification away sends ACTION_DELETE to the notification
 * manager, which stops the service.
 */
public final class MediaStyleHelper {

    private MediaStyleHelper() {
    }

    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat metadata = controller.getMetadata();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            builder.setContentTitle(description.getTitle())
                   .setContentText(description.getSubtitle())
                   .setSubText(description.getDescription())
                   .setLargeIcon(description.getIconBitmap());
        }
        builder.setContentIntent(controller.getSessionActivity())
               .setDeleteIntent(MediaNotificationManager.createBroadcastIntent(context,
                       MediaNotificationManager.ACTION_DELETE, MediaNotificationManager.REQUEST_CODE))
               .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder;
    }

    /**
     * A media button broadcast for the given key, delivered to RemoteControlIntentReceiver. The key
     * code is the request code, so each key keeps its own PendingIntent.
     */
    public static PendingIntent getActionIntent(Context context, int mediaKeyEvent) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(new ComponentName(context, RemoteControlIntentReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, mediaKeyEvent));
        return PendingIntent.getBroadcast(context, mediaKeyEvent, intent, 0);
    }
}
