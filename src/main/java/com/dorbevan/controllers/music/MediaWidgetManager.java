/*
 * Keeps the home-screen app widget in step with playback. A controller callback stores each new
 * playback state and calls updateWidget on both state and metadata changes. updateWidget shows the
 * player layout when the metadata has a mix and a track and the playback controller allows
 * controls; otherwise it shows an inactive layout that opens the launcher. The widget's buttons
 * send MediaNotificationManager's broadcast actions, so their effect depends on that receiver
 * handling them.
 */
package com.dorbevan.controllers.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.helpers.PlaybackHelper;
import com.dorbevan.widget.DorbevanAppWidgetProvider;

import timber.log.Timber;

public class MediaWidgetManager {
    private final DorbevanApp mApp;
    private final ComponentName appWidgetProvider;
    /**
     * Stays null until the first state callback, and until then updateWidget does nothing.
     */
    private PlaybackStateCompat mPlaybackState;
    private final MusicService mService;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            mPlaybackState = state;
            Timber.d("Received new playback state %s", state);
            updateWidget();
        }

        @Override
        public void onMetadataChanged(@NonNull MediaMetadataCompat metadata) {
            Timber.d("Received new metadata %s", metadata.toString());
            updateWidget();
        }
    };


    public MediaWidgetManager(MusicService service) {
        mApp = (DorbevanApp) service.getApplication();
        // Names the provider class, so each update reaches every placed instance of this widget.
        appWidgetProvider = new ComponentName(service, DorbevanAppWidgetProvider.class.getName());
        mService = service;
        getMediaController().registerCallback(mCb);
    }

    protected MediaControllerCompat getMediaController() {
        return mApp.getPlaybackUIController().getMediaController();
    }


    public void updateWidget() {
        if (mPlaybackState == null) return;

        MediaMetadataCompat metadata = getMediaController().getMetadata();
        RemoteViews widget;

        // metadata is null-checked before the helper calls; if any condition fails, the widget
        // falls back to the inactive layout.
        if (metadata != null && PlaybackHelper.metadataHasMix(metadata)
                && PlaybackHelper.metadataHasTrack(metadata)
                && mService.getPlaybackUIController().shouldShowControls()) {
            widget = getPlayerWidget(metadata);
        } else {
            widget = getInactiveWidget();
        }

        pushUpdate(widget);
    }

    private RemoteViews getInactiveWidget() {
        RemoteViews inactiveView = new RemoteViews(mService.getPackageName(), R.layout.widget_inactive);
        PendingIntent playPendingIntent = MediaNotificationManager.createContentIntent(mService, null);
        inactiveView.setOnClickPendingIntent(R.id.widget_launch_app_button, playPendingIntent);
        return inactiveView;
    }

    private RemoteViews getPlayerWidget(MediaMetadataCompat metadata) {
        String trackName = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        String artistName = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        // The display icon may be absent, and it is passed on to the image view as is.
        Bitmap mixIcon = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);

        RemoteViews playerView = new RemoteViews(mService.getPackageName(), R.layout.widget_player);
        playerView.setTextViewText(R.id.widget_trackname, trackName);
        playerView.setTextViewText(R.id.widget_artist, artistName);
        playerView.setImageViewBitmap(R.id.widget_mix_image, mixIcon);

        // Request code 110 keeps these PendingIntents separate from the notification's (code 100)
        // even where the action is the same.
        if (PlaybackHelper.isPlaying(mPlaybackState)) {
            playerView.setImageViewResource(R.id.widget_play_pause_image, R.drawable.pause_active_small);
            playerView.setOnClickPendingIntent(R.id.widget_play_pause_button,
                    MediaNotificationManager.createBroadcastIntent(mService, MediaNotificationManager.ACTION_PAUSE, 110));
        } else {
            playerView.setImageViewResource(R.id.widget_play_pause_image, R.drawable.play_active_small);
            playerView.setOnClickPendingIntent(R.id.widget_play_pause_button,
                    MediaNotificationManager.createBroadcastIntent(mService, MediaNotificationManager.ACTION_PLAY, 110));
        }

        // When skipping is not possible, the same button and slot switch to next mix with a
        // different icon.
        if (PlaybackHelper.canSkip(mPlaybackState)) {
            playerView.setOnClickPendingIntent(R.id.widget_skip_button,
                    MediaNotificationManager.createBroadcastIntent(mService, MediaNotificationManager.ACTION_NEXT_TRACK, 110));
            playerView.setImageViewResource(R.id.widget_skip_image, R.drawable.skip_active_small);
        } else {
            playerView.setOnClickPendingIntent(R.id.widget_skip_button,
                    MediaNotificationManager.createBroadcastIntent(mService, MediaNotificationManager.ACTION_NEXT_MIX, 110));
            playerView.setImageViewResource(R.id.widget_skip_image, R.drawable.nextmix_active_small);
        }

        // Tapping the info area opens the active mix through the same content intent as the
        // notification.
        playerView.setOnClickPendingIntent(R.id.widget_info,
                MediaNotificationManager.createContentIntent(mService, mApp.getMixSetsController().getActiveMix()));

        return playerView;
    }

    private void pushUpdate(RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mService);
        appWidgetManager.updateAppWidget(appWidgetProvider, views);
    }

    /**
     * After the callback is removed, the widget is reset to the inactive layout so it does not
     * keep showing stale playback controls.
     */
    public void unregisterListeners() {
        getMediaController().unregisterCallback(mCb);
        pushUpdate(getInactiveWidget());
    }
}
