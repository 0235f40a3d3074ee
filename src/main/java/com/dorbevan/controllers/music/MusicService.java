/*
 * Routes headset, screen, media-button and app-control intents to the transport controls of the
 * app-wide media controller, and mirrors metadata and playback-state changes out as broadcasts
 * through MusicXMatch. onCreate sets up the media callback, the settings observer and the
 * receiver, then calls setupPlayback; onDestroy undoes each of these and kills the playback
 * manager. Whenever no mix is loaded, a delayed check calls stopSelf if there is still no mix 5 s
 * later. A volume observer schedules a delayed pause when the music stream drops to zero and the
 * auto-pause preference is on, and cancels it when the volume goes back up.
 */
package com.dorbevan.controllers.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.controllers.FavoriteTracksController;
import com.dorbevan.helpers.PlaybackHelper;
import com.dorbevan.manager.Preferences.PreferenceManager;

import timber.log.Timber;

/**
 * Wrapper service around the playback manager. Handles media buttons, headset and screen events,
 * and stops itself when there is no mix to play.
 */
public class MusicService extends Service {

    /**
     * Application object that supplies the shared controllers; it is assigned first in onCreate
     * because every later step goes through getPlaybackUIController.
     */
    private DorbevanApp mApp;

    /**
     * Created in setupPlayback; the media callback calls it on every state and metadata change.
     */
    private MusicXMatch musicXMatch;

    /**
     * Wait in milliseconds (5000) between the music volume reaching zero and the automatic pause.
     */
    public final static int DELAY_UNTIL_AUTO_PAUSE = 1000 * 5;

    /**
     * Bound to the main looper, so the pause always runs on the main thread.
     */
    private final Handler autoPauseHandler = new Handler(Looper.getMainLooper());

    /**
     * The pending auto-pause task, or null when none is scheduled.
     */
    private Runnable autoPauseRunnable;

    private MediaNotificationManager mMediaNotificationManager;

    private MediaWidgetManager mMediaWidgetManager;

    private MediaControllerCallback mCallback;

    private Handler mHandler;

    /**
     * Delay in milliseconds before mConditionalStopRunnable checks whether a mix is loaded.
     */
    private static final long STOP_TIMER = 5000;

    private final                        IBinder   mBinder        = new LocalBinder();
    /**
     * Goes up in onBind and down in onUnbind.
     */
    int       bindCount;

    /**
     * Watches system settings so that changes to the music stream volume can start or cancel the
     * auto-pause.
     */
    private SettingsContentObserver mSettingsContentObserver;

    /**
     * Local receiver to catch actions through {@link android.app.PendingIntent}'s or {@link
     * android.content.Intent}'s directly fired at the Service Basically an Intent completion
     * handler
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts caught here and intents sent through startService both go through
            // handleIntent.
            handleIntent(intent);
        }
    };


    /**
     * End the service playback once this has elapsed and there is no current mix that is playing
     */


    private final Runnable mConditionalStopRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks at run time rather than when the task is posted, so a mix that loads during
            // the 5 s wait keeps the service running.
            if (!getPlaybackUIController().getPlaybackManager()
                                          .hasMix()) {
                handleStopRequest();
            }
        }
    };

    @Override
    public void onCreate() {
        mApp = (DorbevanApp) getApplication();

        // Forwards each state and metadata change to musicXMatch, refreshes the home trunk after a
        // mix change, and starts the stop timer when the mix is cleared.
        mCallback = new MediaControllerCallback(this) {

            // Set when a non-null mix arrives and cleared by the next metadata change, so
            // fetchTrunk runs once per mix change and not once per track.
            boolean mTimelineIsDirty;

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                // This callback only receives the state, so the metadata is read back from the
                // controller.
                musicXMatch.broadcastStateChange(getPlaybackUIController().getMediaController()
                                                                          .getMetadata(), state);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                musicXMatch.broadcastMetadataChange(metadata, getPlaybackUIController()
                        .getMediaController()
                        .getPlaybackState());

                if (mTimelineIsDirty) {
                    mTimelineIsDirty = false;
                    mApp.getHomeController().fetchTrunk();
                }
            }

            @Override
            public void onMixDataChanged(Mix mix) {
                super.onMixDataChanged(mix);
                if (mix != null) {
                    mTimelineIsDirty = true;
                } else {
                    // A null mix means nothing is loaded; unless another mix arrives within 5 s,
                    // the service stops itself.
                    startConditionalStopTimer();
                }
            }
        };

        mHandler = new Handler();
        mMediaWidgetManager = new MediaWidgetManager(this);

        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        // With notifyForDescendants set to true, a change under any System setting reaches the
        // observer; the observer then compares volumes to find the relevant ones.
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsContentObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        filter.addAction("com.dorbevan.media.fav");
        filter.addAction("com.dorbevan.media.unfav");

        // Only the actions in this filter arrive through the receiver; the other actions that
        // handleIntent checks come in through onStartCommand.
        registerReceiver(receiver, filter);

        // Creates the notification manager and musicXMatch and registers mCallback;
        // addUpdateInterface registers nothing when the controller has no session yet.
        setupPlayback();
    }

    protected void setupPlayback() {
        mMediaNotificationManager = new MediaNotificationManager(this);

        getPlaybackUIController().addUpdateInterface(mCallback);
        musicXMatch = new MusicXMatch(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to dispatch; START_NOT_STICKY tells the system not to
        // recreate the service after it is killed.
        if (intent == null) {
            Timber.e("onStartCommand with a null intent!");
            return START_NOT_STICKY;
        }

        handleIntent(intent);

        return START_NOT_STICKY;
    }

    protected void handleIntent(Intent intent) {

        String intentAction = intent.getAction();
        MediaControllerCompat controller = getPlaybackUIController().getMediaController();

        // The headset-plug branch excludes the sticky broadcast that is replayed when the receiver
        // registers, so registering does not pause playback; a real plug change or a
        // becoming-noisy event does.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction) ||
            (Intent.ACTION_HEADSET_PLUG.equals(intentAction) && !receiver.isInitialStickyBroadcast
                    ())) {

            // The pause is sent only while playing, so a stopped or paused player is left as it
            // is.
            if (PlaybackHelper.isPlaying(controller.getPlaybackState())) {
                controller.getTransportControls()
                          .pause();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = (KeyEvent) intent.getExtras()
                                              .get(android.content.Intent.EXTRA_KEY_EVENT);
            // Acting on key down only makes each press toggle once instead of twice, once for down
            // and once for up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keycode = event.getKeyCode();
                // The hook and play/pause keys toggle: when the state reports playing, they send
                // pause, otherwise play.
                if (keycode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                    if (PlaybackHelper.isPlaying(controller.getPlaybackState())) {
                        controller.getTransportControls()
                                  .pause();
                    } else {
                        controller.getTransportControls()
                                  .play();
                    }
                } else {
                    // Keys not listed here, such as stop or previous, do nothing.
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            controller.getTransportControls()
                                      .play();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            controller.getTransportControls()
                                      .pause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            controller.getTransportControls()
                                      .skipToNext();
                            break;
                    }
                }
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
            appWentBackground();
        } else if (intentAction.equals(ServiceConstants.ACTION_WIDGET_UPDATE)) {
            mMediaWidgetManager.updateWidget();
        }

        else if (intentAction.equals(ServiceConstants.ACTION_SLEEP_ALARM)) {
            // false marks this as an alarm sleep, as opposed to the automatic end-of-mix sleep
            // that PlaybackUIController triggers with true.
            getPlaybackUIController().sleep(false);
        } else if (intentAction.equals(ServiceConstants.ACTION_GOING_FOREGROUND)) {
            appCameForeground();
        } else if (intentAction.equals(ServiceConstants.ACTION_GOING_BACKGROUND)) {
            appWentBackground();
        } else if (intentAction.equals(ServiceConstants.ACTION_SHUTDOWN)) {
            handleStopRequest();
        }

        // Runs after every dispatched intent; for example, a widget update while nothing is loaded
        // ends in stopSelf about 5 s later unless a mix loads first.
        if (!PlaybackHelper.metadataHasMix(getPlaybackUIController().getMediaController()
                                                                     .getMetadata())) {
            startConditionalStopTimer();
        }
    }

    private void appWentBackground() {
        mMediaNotificationManager.notifyBackground();
    }

    private void appCameForeground() {
        mMediaNotificationManager.notifyForeground();
    }

    @Override
    public void onDestroy() {

        // Undoes the registrations from onCreate and removes the pending stop and auto-pause
        // tasks, so none of them runs on a destroyed service.
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        unregisterReceiver(receiver);
        mHandler.removeCallbacks(mConditionalStopRunnable);
        cancelAutoPause();
        mMediaNotificationManager.unregisterListeners();

        getPlaybackUIController().getMediaController()
                .unregisterCallback(mCallback);

        mMediaWidgetManager.unregisterListeners();
        if (getPlaybackUIController() != null) {
            // Destroying the service also ends the playback manager itself.
            getPlaybackUIController().killPlaybackManager();
        }

        super.onDestroy();
    }

    public void startConditionalStopTimer() {
        // Removing the task first makes repeated calls restart the 5 s window instead of queuing
        // several checks.
        mHandler.removeCallbacks(mConditionalStopRunnable);
        mHandler.postDelayed(mConditionalStopRunnable, STOP_TIMER);
    }

    public void handleStopRequest() {
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        return mBinder;
    }


    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        // Returning false means the system does not call onRebind when clients bind again.
        return false;
    }

    private void cancelAutoPause() {
        if (autoPauseRunnable != null) {
            autoPauseHandler.removeCallbacks(autoPauseRunnable);
        }
        // Resetting to null makes scheduleAutoPause always build a fresh task.
        autoPauseRunnable = null;
    }

    private void scheduleAutoPause() {
        // Cancelling first keeps at most one pause pending and restarts the 5 s wait from the
        // latest drop to zero.
        cancelAutoPause();
        if (autoPauseRunnable == null) {
            autoPauseRunnable = new Runnable() {
                @Override
                public void run() {
                    getPlaybackUIController()
                            .getMediaController()
                            .getTransportControls()
                            .pause();
                }
            };
        }
        autoPauseHandler.postDelayed(autoPauseRunnable, DELAY_UNTIL_AUTO_PAUSE);
    }

    /**
     * The controller lives in the application, so the service and the UI drive the same media
     * controller.
     */
    public PlaybackUIController getPlaybackUIController() {
        return mApp.getPlaybackUIController();
    }

    public FavoriteTracksController getFavoriteTracksController() {
        return mApp.getFavoriteTracksController();
    }

    /**
     * Hands the service instance to clients that bind from the same process.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    class SettingsContentObserver extends ContentObserver {
        /**
         * The last music stream volume seen; each settings change is compared against it to tell
         * the direction.
         */
        int      previousVolume;
        Context  context;

        public SettingsContentObserver(Context c, Handler handler) {

            super(handler);
            context = c;

            AudioManager audio = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            // Seeded here so the first change already has a baseline to compare with.
            previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AudioManager audio = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            // A positive delta means the volume went down. For example, from 3 to 0 gives a delta
            // of 3 and, with the preference on, a pause 5 s later; then raising it to 2 gives -2
            // and cancels that pause. A delta of 0 comes from unrelated setting changes and is
            // ignored.
            int delta = previousVolume - currentVolume;

            if (delta > 0) {
                previousVolume = currentVolume;
                if (currentVolume == 0
                        && new PreferenceManager(MusicService.this).getBooleanPreference(R.string.auto_pause_key)) {
                    MusicService.this.scheduleAutoPause();
                }
            } else if (delta < 0) {
                MusicService.this.cancelAutoPause();
                previousVolume = currentVolume;
            }
        }
    }

}
