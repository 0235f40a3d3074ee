/*
 * Builds an active MediaSessionCompat that sends media-button broadcasts to
 * RemoteControlIntentReceiver and passes transport controls to the caller's callback. The session
 * is also registered with the MediaRouter and starts in the none playback state. Each call makes a
 * new session, and nothing here releases it.
 */
package com.dorbevan.controllers.music.playback.manager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;

import com.dorbevan.controllers.music.RemoteControlIntentReceiver;
import com.dorbevan.helpers.MediaSessionHelper;

import javax.inject.Inject;

/**
 * Creates and configures a MediaSession.
 */
public class MediaSessionFactory {

    @Inject
    MediaSessionFactory() {

    }

    public MediaSessionCompat createMediaSession(Context context, MediaSessionCompat.Callback callback) {
        ComponentName eventReceiver =
                new ComponentName(context, RemoteControlIntentReceiver.class);

        Intent buttonReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonReceiverIntent.setComponent(eventReceiver);

        // Request code 0 and flags 0 mean that repeated calls get back the same broadcast
        // PendingIntent for this matching Intent, rather than distinct ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, buttonReceiverIntent, 0);

        MediaSessionCompat mMediaSession = new MediaSessionCompat(context, "8tracksMusicSession", eventReceiver, pendingIntent);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(callback);
        mMediaSession.setMediaButtonReceiver(pendingIntent);
        // Empty metadata gives the session a non-null metadata object before any track is known.
        mMediaSession.setMetadata(new MediaMetadataCompat.Builder().build());
        mMediaSession.setActive(true);

        MediaRouter router = MediaRouter.getInstance(context);

        router.setMediaSessionCompat(mMediaSession);

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        // The initial state is STATE_NONE at position 0 with normal speed 1.0, applied through
        // MediaSessionHelper rather than set on the session directly.
        builder.setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f);

        MediaSessionHelper.applyState(context, mMediaSession, builder);

        return mMediaSession;
    }
}
