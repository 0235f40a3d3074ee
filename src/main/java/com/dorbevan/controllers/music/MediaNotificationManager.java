/*
 * Keeps a media-style foreground notification in step with the playback session, and turns taps on
 * its buttons back into playback commands. A MediaControllerCompat callback reacts to each state
 * change. Playing starts the notification and the foreground service, paused makes the
 * notification dismissable, and none or stopped cancels it. createNotification builds the
 * notification from the stored playback state, the controller's metadata and three action buttons,
 * and returns null until both a mix and a track are present. While the notification is started,
 * this same object is registered as a broadcast receiver, so mStarted and that registration must
 * change together.
 */
package com.dorbevan.controllers.music;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.helpers.PlaybackHelper;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixSetActivity;

import java.util.ArrayList;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaNotificationManager extends BroadcastReceiver {

    /**
     * One id for startForeground, notify and cancel, so each call replaces or removes the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * Shared request code for the notification's broadcast intents; each has a different action,
     * so their PendingIntents stay distinct.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * These actions are matched by the filter built in startNotification and dispatched in
     * onReceive; the widget manager sends them too.
     */
    public static final String ACTION_PAUSE = "com.dorbevan.media.pause";
    public static final String ACTION_PLAY = "com.dorbevan.media.play";
    public static final String ACTION_NEXT_TRACK = "com.dorbevan.media.next_track";
    public static final String ACTION_NEXT_MIX= "com.dorbevan.media.next_mix";
    public static final String ACTION_FAV= "com.dorbevan.media.fav";
    public static final String ACTION_UNFAV= "com.dorbevan.media.unfav";
    public static final String ACTION_DELETE= "com.dorbevan.media.stop";

    private static final String CHANNEL_ID_PLAYER = "player_notification_channel";

    private final MusicService mService;
    private PlaybackStateCompat mPlaybackState;
    private final NotificationManager mNotificationManager;
    private final int mNotificationColor;
    /**
     * Wall-clock millis at which the current track would have begun, or -1 until a playing state
     * with a non-negative position arrives.
     */
    private long mTrackStartTime = -1;

    /**
     * Starts true and is read only by onMetadataChanged, to decide whether new metadata may start
     * the notification.
     */
    private boolean mInBackground = true;
    /**
     * Set by makeDismissable after foreground is dropped on pause; lets startNotification run
     * again to re-enter foreground.
     */
    private boolean mDismissable = false;
    /**
     * True from a successful startNotification until stopNotification, which is also the span in
     * which this receiver is registered.
     */
    private boolean mStarted = false;

    /**
     * Registers the controller callback immediately, and cancelAll removes any notification this
     * app has posted, so nothing shows until playback drives startNotification.
     */
    public MediaNotificationManager(MusicService service) {
        mService = service;

        mNotificationColor = ContextCompat.getColor(mService.getApplicationContext(), R.color.eight_blue);
        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        getMediaController().registerCallback(mCb);
        mNotificationManager.cancelAll();
    }

    /**
     * setPackage limits delivery to this app, and FLAG_UPDATE_CURRENT reuses an existing
     * PendingIntent with the same action and request code.
     */
    public static PendingIntent createBroadcastIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent()
                .setAction(action)
                .setPackage(context.getApplicationContext().getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With a mix, opens MixSetActivity single-top with the mix's smart set id and id as extras;
     * with null, opens LauncherActivity. Both use request code 0, and FLAG_UPDATE_CURRENT replaces
     * the extras of an earlier MixSetActivity intent.
     */
    public static PendingIntent createContentIntent(Context context, @Nullable Mix mix) {
        if (mix != null) {
            Intent intent = new Intent(context, MixSetActivity.class)
                    .putExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID", mix.smartSetId)
                    .putExtra("com.dorbevan.EXTRA_MIX_ID", mix.id)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, 0, new Intent(context, LauncherActivity.class), 0);
        }
    }

    public void notifyBackground() {
        mInBackground = true;
    }

    public void notifyForeground() {
        mInBackground = false;
    }

    /**
     * Runs on a first start or after a pause. It refreshes the state from the controller, and
     * mDismissable is cleared before building, even if the build returns null. The receiver is
     * registered only when not yet started, because a pause keeps it registered.
     */
    private void startNotification() {
        if (!mStarted || mDismissable) {
            mPlaybackState = getMediaController().getPlaybackState();
            mDismissable = false;
            Notification notification = createNotification();

            if (notification != null) {
                if (!mStarted) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_NEXT_TRACK);
                    filter.addAction(ACTION_NEXT_MIX);
                    filter.addAction(ACTION_PAUSE);
                    filter.addAction(ACTION_PLAY);
                    filter.addAction(ACTION_DELETE);
                    filter.addAction(ACTION_FAV);
                    filter.addAction(ACTION_UNFAV);
                    mService.registerReceiver(this, filter);
                }

                // Only a non-null notification reaches startForeground, so mStarted stays false
                // while metadata lacks a mix or a track.
                mService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Builds a notification in any case but posts it only while started; before that, a refresh
     * has no visible effect.
     */
    public void updateNotification() {
        Notification notification = createNotification();
        if (mStarted && notification != null) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            mPlaybackState = state;
            Timber.d("Received new playback state %s", state.toString());

            // Converts the position into a start time for the chronometer: a position of 30000 at
            // a clock of 1,000,000 gives 970,000.
            if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING && mPlaybackState.getPosition() >= 0) {
                mTrackStartTime = System.currentTimeMillis() - mPlaybackState.getPosition();
            }

            switch(state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    startNotification();
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    makeDismissable();
                    break;
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                    // Both none and stopped tear down the notification; other states such as
                    // buffering leave it as it is.
                    stopNotification();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMetadataChanged(@NonNull MediaMetadataCompat metadata) {
            // Re-reads the state from the controller, because a metadata change can arrive before
            // or without a state callback.
            mPlaybackState = getMediaController().getPlaybackState();

            // Update the notification if we're playing:
            if (mStarted) {
                Timber.d("Received new metadata %s", metadata.toString());
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            } else if (mInBackground) { // if the app's in the background, we need to start creating notification when the next track begins
                // startNotification does not check the state itself; it starts whenever a
                // notification can be built from the current metadata.
                startNotification();
            }
        }
    };

    /**
     * Looked up through the application on every call, so this depends on the application context
     * being a DorbevanApp.
     */
    protected MediaControllerCompat getMediaController() {
        return ((DorbevanApp) mService.getApplicationContext()).getPlaybackUIController().getMediaController();
    }

    private MediaSessionCompat getMediaSession() {
        return ((DorbevanApp) mService.getApplicationContext()).getPlaybackUIController().getPlaybackManager().getSession();
    }

    /**
     * Only acts while started, so the receiver is unregistered once per registration. An
     * IllegalArgumentException from cancel is swallowed so that unregisterReceiver and
     * stopForeground still run.
     */
    private void stopNotification() {
        if (mStarted) {
            mStarted = false;
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
            } catch (IllegalArgumentException unused) {
            }

            mService.unregisterReceiver(this);
            mService.stopForeground(true);
        }
    }

    /**
     * Leaves foreground but keeps the notification posted. updateNotification then rebuilds it,
     * and because the state is no longer playing, setOngoing(false) lets the user swipe it away.
     */
    public void makeDismissable() {
        mDismissable = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mService.stopForeground(false); // keep notification dismissable
        } else {
            mService.stopForeground(true); // remove the notification
        }

        updateNotification();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Timber.d("Received intent with action %s", action);
        switch (action) {
            case ACTION_PAUSE:
                getMediaController().getTransportControls().pause();
                break;
            case ACTION_PLAY:
                getMediaController().getTransportControls().play();
                break;
            case ACTION_NEXT_TRACK:
                getMediaController().getTransportControls().skipToNext();
                // Refreshes right after the skip; the metadata callback for the new track
                // refreshes the notification again.
                updateNotification();
                break;
            case ACTION_NEXT_MIX:
                mService.getPlaybackUIController().playNextMix();
                updateNotification();
                break;
            case ACTION_DELETE:
                mService.handleStopRequest();
                break;
            // Both actions toggle the current track. Which one is sent only follows the star icon
            // chosen in getNotificationActions.
            case ACTION_FAV:
            case ACTION_UNFAV:
                mService.getFavoriteTracksController().toggleFavTrack(mService.getPlaybackUIController().getCurrentTrack(), null);
                updateNotification();
                break;
            default:
                Timber.w("Unknown intent ignored. Action=%s", action);
        }
    }

    private Notification createNotification() {
        // No state has been seen yet, so there is nothing to build; callers treat null as "do not
        // post".
        if (mPlaybackState == null) {
            return null;
        }

        MediaMetadataCompat metadata = getMediaController().getMetadata();
        Timber.d("updateNotificationMetadata. mMetadata=%s", metadata);

        // prevent from scheduling notifications for invalid metadata:
        if (!PlaybackHelper.metadataHasMix(metadata) || !PlaybackHelper.metadataHasTrack(metadata)) {
            return null;
        }

        MediaSessionCompat session = getMediaSession();

        NotificationCompat.Builder notificationBuilder = MediaStyleHelper.from(mService, session);

        // actions
        for (NotificationCompat.Action action : getNotificationActions()) {
            notificationBuilder.addAction(action);
        }

        // On Android O and later a notification is shown only on an existing channel, so the
        // channel is ensured before every build.
        ensurePlayerNotificationChannel();

        // Compact view indexes 1 and 2 refer to the list from getNotificationActions (0 fav, 1
        // play/pause, 2 skip or next mix), which always has three entries.
        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(1, 2)
                        .setMediaSession(session.getSessionToken()))
                .setColor(mNotificationColor)
                .setChannelId(CHANNEL_ID_PLAYER)
                .setSmallIcon(R.drawable.ic_stat_notify)
                // Pending intent that is fired when user clicks on notification.
                .setContentIntent(createContentIntent(mService, ((DorbevanApp) mService.getApplicationContext()).getMixSetsController().getActiveMix()));

        setNotificationPlaybackState(notificationBuilder);
        return notificationBuilder.build();
    }

    /**
     * Creating a channel whose id already exists leaves it as it is, apart from updated name and
     * description, so calling this on each build is harmless.
     */
    private void ensurePlayerNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mService.getString(R.string.notification_channel_name_player);
            String description = mService.getString(R.string.notification_channel_description_player);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_PLAYER, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Always returns three actions in a fixed order that setShowActionsInCompactView depends on.
     */
    private ArrayList<NotificationCompat.Action> getNotificationActions() {
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();

        NotificationCompat.Action favAction;
        if (PlaybackHelper.isTrackLiked(getMediaController())) {
            favAction = new NotificationCompat.Action(R.drawable.ic_star_on,
                    mService.getString(R.string.unfav_track),
                    createBroadcastIntent(mService, ACTION_UNFAV, REQUEST_CODE));
        } else {
            favAction = new NotificationCompat.Action(R.drawable.ic_star_off,
                    mService.getString(R.string.fav_track),
                    createBroadcastIntent(mService, ACTION_FAV, REQUEST_CODE));
        }
        actions.add(favAction);

        // Play/pause goes through a media-button intent for the play-pause key code, not through
        // ACTION_PLAY or ACTION_PAUSE.
        PendingIntent playPauseActionIntent = MediaStyleHelper.getActionIntent(mService, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        if (PlaybackHelper.isPlaying(mPlaybackState)) {
            actions.add(new NotificationCompat.Action(R.drawable.pause_button_miniplayer, mService.getString(R.string.pause), playPauseActionIntent));
        } else {
            actions.add(new NotificationCompat.Action(R.drawable.play_button_miniplayer, mService.getString(R.string.play), playPauseActionIntent));
        }

        // Offers skip only when the session advertises skip-to-next in its action bitmask;
        // otherwise the same slot advances to the next mix.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            actions.add(new NotificationCompat.Action(R.drawable.skip_button_miniplayer,
                    mService.getString(R.string.skip),
                    createBroadcastIntent(mService, ACTION_NEXT_TRACK, REQUEST_CODE)));
        } else {
            actions.add(new NotificationCompat.Action(R.drawable.next_mix_button_miniplayer,
                    mService.getString(R.string.next_mix),
                    createBroadcastIntent(mService, ACTION_NEXT_MIX, REQUEST_CODE)));
        }

        return actions;
    }

    /**
     * Applies the playback position and the ongoing flag of the current
     * playback state to the notification builder.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        Timber.d("updateNotificationPlaybackState. mPlaybackState=%s", mPlaybackState.toString());
        if (mPlaybackState == null) {
            Timber.d("updateNotificationPlaybackState. cancelling notification!");
            mService.stopForeground(true);
            return;
        }

        // The chronometer counts up from the derived start time, so a start of 970,000 shows 0:30
        // at a clock of 1,000,000. When paused or no start time is known, the time is hidden.
        if (mTrackStartTime != -1 && mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            Timber.d("updateNotificationPlaybackState. updating playback position to %d seconds",
                    mTrackStartTime / 1000 );

            builder
                    .setWhen(mTrackStartTime)
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            Timber.d("updateNotificationPlaybackState. hiding playback position");
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Removes the callback and all notifications, but does not unregister the receiver or leave
     * foreground.
     */
    public void unregisterListeners() {
        getMediaController().unregisterCallback(mCb);
        mNotificationManager.cancelAll();
    }
}
