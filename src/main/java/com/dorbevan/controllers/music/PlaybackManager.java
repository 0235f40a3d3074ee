/*
 * Abstract base for a music player that ties a concrete playback engine to an Android
 * MediaSessionCompat, audio focus, a Wi-Fi lock and the server API. Subclasses supply the engine
 * primitives (volume, skip, position, duration, isPlaying) and call notifyAudioPlay,
 * notifyAudioPause and notifyMetaDataLoaded so the session's state and metadata follow the engine.
 * Media buttons, transport controls and a custom favorite action arrive through the session
 * callback and go to resume, pause and skip, which tell the API and set mShouldPlayWhenReady.
 * playMix resets the shared state, republishes the session and fetches cover art asynchronously,
 * while a main-looper handler checks once a second whether the current track should be reported.
 * kill releases the lock and focus, clears state and deactivates the session.
 */
package com.dorbevan.controllers.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.dorbevan.R;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.Player;
import com.dorbevan.coms.model.Track;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.playback.AudioFocusHelper;
import com.dorbevan.controllers.music.playback.MusicFocusable;
import com.dorbevan.core.Actions;
import com.dorbevan.helpers.MediaSessionHelper;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.ui.listeners.NetworkStatusListener;
import com.dorbevan.util.Blur;
import com.dorbevan.util.Imgix;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import timber.log.Timber;

/**
 * Implements MusicFocusable so AudioFocusHelper can call onGainedAudioFocus and onLostAudioFocus,
 * and NetworkStatusListener so the network receiver registered in the constructor can update
 * mNetworkIsDown.
 */
public abstract class PlaybackManager implements MusicFocusable, NetworkStatusListener {


    /**
     * Only tryToGetAudioFocus and onGainedAudioFocus set Focused; onLostAudioFocus sets one of the
     * other two, and audioFocusStateAllowsPlayback treats both Focused and NoFocusCanDuck as
     * playable.
     */
    private enum AudioFocusState {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }

    protected final DorbevanApp  mApp = DorbevanApp.getInstance();
    protected final Context mContext;
    /**
     * Bound to the main looper, so the report ticks and the cover-art result posted in
     * notifyMixUpdated run on the main thread whatever thread triggered them.
     */
    private final Handler mProgressUpdatehandler;
    /**
     * Acquired in notifyAudioPlay and released in relaxResources; both calls are guarded by
     * isHeld, so it is held at most once and a single release frees it.
     */
    private final WifiManager.WifiLock mWifiLock;
    private final PreferenceManager mPreferenceManager;

    /**
     * Reset to 0 by resetData; it is not read anywhere in this class.
     */
    protected long mTargetSeekPosition;

    /**
     * Server-side player state set through updatePlayer; while it is null, canSkip returns true
     * and atLastTrack returns false.
     */
    private Player mPlayer;

    protected Mix mCurrentMix;
    protected Track mPlayingTrack;

    /**
     * Set to true only when the network drops while a mix is loaded, and cleared when the network
     * returns or resetData runs.
     */
    protected boolean mNetworkIsDown;
    protected boolean mShouldPlayWhenReady;
    /**
     * When true, the next notifyAudioPlay pauses at once through sleep(true); sleep and resetData
     * clear it.
     */
    private boolean mShouldSleep;


    // do we have audio focus?
    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;
    /**
     * Focus state at the moment focus was lost during playback, or null if playback was stopped
     * then; onGainedAudioFocus resumes only when this is Focused.
     */
    private AudioFocusState mPreviousAudioFocusState;

    /**
     * Resized cover built by generateMediaBitmaps; while it is null, notifyMetaDataLoaded falls
     * back to the bundled default image.
     */
    private Bitmap mMixArt;
    /**
     * Runs once a second and reposts itself, so it keeps ticking until stopMonitoringPlayback
     * removes it. With a report delay of 30000 ms, the first tick at or past 30 s reports the
     * track, and later ticks skip it because reportTrack has set reported.
     */
    private final Runnable mReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCurrentTrack() != null
                    && getCurrentPosition() >= getCurrentTrack().getReportDelayMillis()
                    && !getCurrentTrack().reported) {
                reportTrack();
            }
            mProgressUpdatehandler.postDelayed(this, 1000);
        }
    };

    protected AudioFocusHelper mAudioFocusHelper;
    protected MediaSessionCompat mSession;
    protected MixSetsController mMixSetsController;
    /**
     * Maps session commands onto resume, pause and skip, which subclasses can override to drive
     * the engine.
     */
    private final MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            String action = mediaButtonEvent.getAction();

            // Parse media button event
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                // Only ACTION_DOWN is acted on, so one press and release does not toggle playback
                // twice.
                KeyEvent keyEvent = mediaButtonEvent.getExtras().getParcelable(Intent.EXTRA_KEY_EVENT);
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // The toggle decision reads the state last published to the session
                            // through the app's playback UI controller, not the engine's
                            // isPlaying.
                            if (mApp.getPlaybackUIController().getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                                onPause();
                            } else {
                                onPlay();
                            }
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            onSkipToNext();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            onPlay();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            onPause();
                            return true;
                        // Unhandled keys and non-down events go to the library's default handling.
                        default:
                            break;
                    }
                }
            }
            // Call up the chain:
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Both action strings toggle, so the favorite controller decides the direction; the
            // result comes back through favoriteTrackListener.
            if (action.equals("com.dorbevan.media.fav") || action.equals("com.dorbevan.media.unfav")) {
                DorbevanApp.getInstance().getFavoriteTracksController().toggleFavTrack(getCurrentTrack(), null);
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            resume();
        }

        @Override
        public void onPause() {
            super.onPause();
            pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            skip();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };

    /**
     * Called by updatePlayer after mPlayer has been replaced; hasNewTrack says whether the server
     * moved to a different track.
     */
    abstract protected void onPlayerUpdate(boolean hasNewTrack);

    /**
     * Last step of playMix, run after state is reset, the session shows buffering and a play token
     * has been resolved.
     */
    abstract protected void processMixPlay();

    /**
     * Receives values from 0 to 1: 0.1 while ducking, 1.0 with full focus, and a 1-to-0 ramp
     * during sleep.
     */
    abstract protected void setVolume(float volume);

    abstract protected void skip();

    /**
     * Drives getPlaybackSpeed, configAudioFocus and the fade-out choice in sleep.
     */
    abstract protected boolean isPlaying();

    abstract protected long getDuration();

    /**
     * Published with every session state and compared against the report delay on each tick.
     */
    abstract protected long getCurrentPosition();

    /**
     * Passed to AudioFocusHelper.requestFocus whenever focus is requested.
     */
    abstract protected int getAudioFocusType();

	/**
	 * favoriteTrackListener is a field initializer, so it already exists when registered here. The
	 * session is started before the listeners are added, so a favorite change that calls
	 * setTrackRating can use mSession.
	 */
	public PlaybackManager(Context app) {
        mContext = app;
        mMixSetsController = DorbevanApp.getInstance().getMixSetsController();
        mProgressUpdatehandler = new Handler(Looper.getMainLooper());
        mAudioFocusHelper = new AudioFocusHelper(mContext, this);
        mWifiLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "8tracksLock");
        mPreferenceManager = new PreferenceManager(mContext);
        startSession();
        DorbevanApp.getInstance().getFavoriteTracksController().addDataChangeListener(favoriteTrackListener);
        DorbevanApp.getInstance().getNetworkStateReceiver().add(this);
	}

    /**
     * Expects a current track; the only caller, favoriteTrackListener, checks for one. It
     * republishes the metadata so the track_faved extra changes, then reapplies the current state
     * so session controllers refresh.
     */
    private void setTrackRating(boolean faved) {
        getCurrentTrack().faved_by_current_user = faved;
        notifyMetaDataLoaded(getCurrentTrack());

        if (mSession.getController() != null && mSession.getController().getPlaybackState() != null) {
            setState(mSession.getController().getPlaybackState().getState());
        }
    }

    /**
     * Creates the session once; later calls only reactivate it, for example after kill set it
     * inactive. A RuntimeException is logged and swallowed, so mSession can remain null and most
     * users of it check for null first.
     */
    protected void startSession() {
        if (mSession == null || !mSession.isActive()) {
            // Start a new MediaSession
            try {
                if (mSession == null) {
                    ComponentName mediaButtonEventReceiver = new ComponentName(mContext, RemoteControlIntentReceiver.class);
                    Intent mMediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    mMediaButtonIntent.setComponent(mediaButtonEventReceiver);
                    PendingIntent mMediaButtonPendingIntent = PendingIntent.getBroadcast(mContext, 0, mMediaButtonIntent, 0);
                    // Media button broadcasts are routed to RemoteControlIntentReceiver through
                    // the PendingIntent given here and again in setMediaButtonReceiver.
                    mSession = new MediaSessionCompat(mContext, "8tracksMusicSession", mediaButtonEventReceiver, mMediaButtonPendingIntent);
                    mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                    mSession.setCallback(mSessionCallback);
                    mSession.setMediaButtonReceiver(mMediaButtonPendingIntent);
                    // Empty placeholder metadata until notifyMetaDataLoaded supplies real values.
                    mSession.setMetadata(new MediaMetadataCompat.Builder().build());
                    mSession.setActive(true);
                    MediaRouter.getInstance(mContext).setMediaSessionCompat(mSession);

                    PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                    // The initial state is STATE_NONE at position 0 with speed 1.0, and actions
                    // are computed from whatever player state exists.
                    stateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f);
                    stateBuilder.setActions(getMetadataActions());
                    MediaSessionHelper.applyState(mContext, mSession, stateBuilder);
                } else {
                    mSession.setActive(true);
                }
            } catch (RuntimeException ex) {
                Crashlytics.getInstance().core.logException(ex);
            }
        }
    }



    /**
     * Called when the engine starts playing. configAudioFocus runs last, so if the focus request
     * fails and the state stays NoFocusNoDuck while the engine plays, it pauses straight away.
     */
    protected void notifyAudioPlay() {
        beginMonitoringPlayback();
        setState(PlaybackStateCompat.STATE_PLAYING);
        if (mShouldSleep) sleep(true);

        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
        tryToGetAudioFocus();
        configAudioFocus();

    }

    /**
     * Stops report ticks and releases the Wi-Fi lock but keeps audio focus; focus is abandoned
     * only in kill.
     */
    protected void notifyAudioPause() {
        stopMonitoringPlayback();
        relaxResources();
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    private void beginMonitoringPlayback() {
        mProgressUpdatehandler.postDelayed(mReportRunnable, 1000);
    }

    private void stopMonitoringPlayback() {
        mProgressUpdatehandler.removeCallbacks(mReportRunnable);
    }

    protected Player getCurrentPlayer() {
        return mPlayer;
    }

    /**
     * The player is stored before the subclass hook runs, so onPlayerUpdate sees the new state
     * through getCurrentPlayer.
     */
    protected void updatePlayer(Player player, boolean hasNewTrack) {
        mPlayer = player;
        onPlayerUpdate(hasNewTrack);
    }

    protected boolean canSkip() {
        return (getCurrentPlayer() ==  null || getCurrentPlayer().skip_allowed);
    }

    /**
     * True when the server marks either the end of the mix or the last track; in either case
     * getMetadataActions leaves out skip-to-next.
     */
    protected boolean atLastTrack() {
        return getCurrentPlayer() != null
                && ((getCurrentPlayer().at_end)
                    || (getCurrentPlayer().at_last_track));
    }

    //#######################################################################//
    //########################## Playback Commands ##########################//
    //#######################################################################//

    protected void resume() {
        // The server is told only when a mix is loaded, but the play-when-ready flag is set either
        // way.
        if (mCurrentMix != null) {
            new DorbevanApi().resumeTrack(mCurrentMix.id, getActivePlayToken());
        }
        mShouldPlayWhenReady = true;
    }

    protected void pause() {
        if (mCurrentMix != null) {
            new DorbevanApi().pauseTrack(mCurrentMix.id, getActivePlayToken());
        }
        mShouldPlayWhenReady = false;
    }

    /**
     * reported is set before the request is sent, so the next one-second tick does not send it
     * again while the request is still pending.
     */
    protected void reportTrack() {
        if (getCurrentTrack() != null && mCurrentMix != null) {
            getCurrentTrack().reported = true;
            new DorbevanApi().reportTrack(mCurrentMix.id, mCurrentMix.smartSetId , getActivePlayToken(), getCurrentTrack().id);
            mApp.getTracker().reportTrackPlay();
        }
    }

    public Track getCurrentTrack() {
        return this.mPlayingTrack;
    }

    public void playMix(Mix mix, boolean playWhenReady) {
        // Replaying the same mix id changes nothing but the event call. Playing mix 42 and calling
        // playMix for mix 42 keeps the current track, while any other id resets all state first.
        if (mCurrentMix == null || mCurrentMix.id != mix.id) {
            // Clearing first means a cover-art callback still pending for the old mix finds
            // mCurrentMix changed and is dropped.
            resetData();
            mApp.getMixTracksController().clearCurrentMixTrackList();
            mCurrentMix = mix;
            notifyMixUpdated();
            mShouldPlayWhenReady = playWhenReady;
            mMixSetsController.setActiveMix(mix);
            // resetData has set the focus state to NoFocusNoDuck, so focus is requested again here
            // even if it was already held.
            tryToGetAudioFocus();
            setState(PlaybackStateCompat.STATE_BUFFERING);
            // Called for its side effect: it may derive and store a play token before
            // processMixPlay needs one.
            getActivePlayToken();
            processMixPlay();

        }
        DorbevanApp.getInstance().getKahunaEventsController().playMix();
    }

    protected boolean hasNextTrack() {
        return getCurrentPlayer() != null && getCurrentPlayer().next_track != null;
    }
    protected boolean hasCurrentTrack() {
        return getCurrentPlayer() != null && getCurrentPlayer().track != null;
    }

    //#######################################################################//
    //############################## Power Management ##############################//
    //#######################################################################//

    public void sleep(boolean immediate) {
        Timber.d("Time to sleep…" + " ZzzZzzzZz");
        // Cleared first so a later notifyAudioPlay does not start another sleep.
        mShouldSleep = false;
        // While playing and not immediate, the volume fades from 1 to 0 over 5000 ms, then
        // playback pauses and the volume is set back to 1 so the next play is not silent.
        if (isPlaying() && !immediate) {
            ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
            va.setDuration(5000);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVolume((float) animation.getAnimatedValue());
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pause();
                    setVolume(1.0f);
                }
            });
            va.start();
        } else {
            pause();
        }
    }

    protected void relaxResources() {
        // release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    protected boolean audioFocusStateAllowsPlayback() {
        return mAudioFocusState != AudioFocusState.NoFocusNoDuck;
    }

    /**
     * Leaves a ducking or no-focus state unchanged, and stays Focused if the helper reports that
     * abandoning failed.
     */
    protected void giveUpAudioFocus() {
        if (mAudioFocusState == AudioFocusState.Focused && mAudioFocusHelper.abandonFocus()) {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    /**
     * Adjusts playback according to the current audio focus state. Without
     * focus and without ducking, playback is paused; when ducking is allowed,
     * the volume is lowered; with full focus, the volume is restored.
     */
    protected void configAudioFocus() {
        if (mAudioFocusState == AudioFocusState.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (isPlaying()) {
                pause();
            } else {
               // Clearing it here means a later focus gain will not resume playback that was
               // already stopped.
               mPreviousAudioFocusState = null;
            }
        } else if (mAudioFocusState == AudioFocusState.NoFocusCanDuck) {
            // We're permitted to play, but only if we 'duck', ie: play softly

            setVolume(0.1f);
        } else {
            setVolume(1.0f);
        }
    }

    protected void tryToGetAudioFocus() {
        // A failed request leaves the state as it was, so configAudioFocus then decides from the
        // old state.
        if (mAudioFocusState != AudioFocusState.Focused && mAudioFocusHelper.requestFocus(getAudioFocusType())) {
            mAudioFocusState = AudioFocusState.Focused;
        }
    }
    /**
     * Example: while playing with focus, a loss without ducking records Focused and pauses; on
     * regain the volume returns to 1 and resume is called. If playback was stopped at the loss,
     * the record is null and nothing resumes.
     */
    @Override
    public void onGainedAudioFocus() {
        mAudioFocusState = AudioFocusState.Focused;

        setVolume(1.0f);
        if (mPreviousAudioFocusState != null && mPreviousAudioFocusState == AudioFocusState.Focused) {
            resume();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // Skipped while already ducking, so the state from the first loss is kept. Going from
        // Focused to ducking records Focused, and a later no-duck loss keeps that record, so
        // regaining focus still resumes.
        if (mAudioFocusState != AudioFocusState.NoFocusCanDuck) {
            if (isPlaying()) {
                mPreviousAudioFocusState = mAudioFocusState;
            } else {
                mPreviousAudioFocusState = null;
            }
        }

        mAudioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck
                : AudioFocusState.NoFocusNoDuck;

        configAudioFocus();
    }


    //#######################################################################//
    //############################## Player Killer ##############################//
    //#######################################################################//
    public void kill() {
        relaxResources();
        giveUpAudioFocus();
        resetData();

        if (mSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, getPlaybackSpeed());
            stateBuilder.setActions(getMetadataActions());
            MediaSessionHelper.applyState(mContext, mSession, stateBuilder);

            mSession.setActive(false);
        }
    }

    /**
     * Only clears fields and stops report ticks. It does not touch the session, the Wi-Fi lock or
     * the focus helper, and it sets the focus state to NoFocusNoDuck even if focus is still held.
     */
    protected void resetData() {
        stopMonitoringPlayback();
        mTargetSeekPosition = 0;
        mCurrentMix = null;
        mPlayingTrack = null;
        mPlayer = null;
        mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        mPreviousAudioFocusState = null;
        mShouldPlayWhenReady = false;
        mNetworkIsDown = false;
        mShouldSleep = false;
        mMixArt = null;
    }

    protected boolean hasMix() {
        return mCurrentMix != null;
    }

    @Override
    public void onNetworkIsDown() {
        // A drop with no mix loaded leaves the flag false.
        mNetworkIsDown = hasMix();
    }

    @Override
    public void onNetworkIsOK(NetworkInfo currentNetwork) {
        mNetworkIsDown = false;
    }


    // Decides on the play token as follows:
    // 1) If app data has a play token, return that
    // 2) Otherwise, if app data has a current user with a login and a
    // positive id, store that id as play token and return it
    // If none of those are the case, return null.
    protected String getActivePlayToken() {
        String token = null;
        if (mApp.getAppData() == null) {
            Timber.e("getActivePlayToken -> App Data is NULL. Returning NULL");
        } else {
            if (!TextUtils.isEmpty(mApp.getAppData().playToken)) {
                token = mApp.getAppData().playToken;
            } else if (mApp.getAppData().currentUser != null
                    && mApp.getAppData().currentUser.login != null
                    && mApp.getAppData().currentUser.id > 0) {
                // Example: with no stored token and a logged-in user whose id is 123, the token
                // becomes "123". It is also persisted under key_preference_play_token.
                mApp.getAppData().playToken = String.valueOf(mApp.getAppData().currentUser.id);
                mPreferenceManager.setPreference(R.string.key_preference_play_token,
                        mApp.getAppData().playToken);
                token = mApp.getAppData().playToken;
            } else {
                Timber.e("getActivePlayToken -> Current user or login are null, or user id = 0. Returning NULL.");
            }
        }
        return token;
    }

    public MediaSessionCompat getSession() {
        return mSession;
    }

    /**
     * Example: a player with skip_allowed true and neither at_end nor at_last_track adds
     * SKIP_TO_NEXT; on the last track it is left out so controllers offer no next button.
     */
    private long getMetadataActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE;

        if (canSkip() && !atLastTrack()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        return  actions;
    }

    /**
     * Position and speed come from the engine, where speed is 1 if playing and 0 otherwise.
     * Actions are recomputed on every call, so skip availability follows the latest mPlayer.
     */
    protected void setState(int state) {
        if (mSession != null) {
            Timber.d("PLAYBACKER setState state=%s", state);
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setState(state, getCurrentPosition(), getPlaybackSpeed());
            stateBuilder.setActions(getMetadataActions());
            MediaSessionHelper.applyState(mContext, mSession, stateBuilder);
        }
    }

    /**
     * Publishes art only when a mix is loaded and track fields only when a track is given; with
     * neither, empty metadata replaces the old.
     */
    protected void notifyMetaDataLoaded(Track track) {
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        if (mCurrentMix != null) {

            // Set local blurred image for background
            Bitmap bitmap = mMixArt;

            if (mMixArt == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_mix_image_download);
            }


            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // Scales the art to a fifth of the screen width for blurring: a 1080 px screen and the
            // 270 px-wide art from generateMediaBitmaps give 216 / 270 = 0.8.
            float scale = ((displayMetrics.widthPixels / 5.0f)) / bitmap.getWidth();

            // The mix id is carried in the disc-number key.
            metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, mCurrentMix.id);
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, Blur.doBlur(mContext, bitmap, 10, scale));
        }

        if (track != null) {
            metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration());
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.name);
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.performer);
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.release_name);

            Bundle extras = new Bundle();
            // The favorite flag travels as a session extra, separate from the metadata.
            extras.putBoolean("track_faved", track.faved_by_current_user);
            if (mSession != null) mSession.setExtras(extras);
        }
        if (mSession != null) mSession.setMetadata(metaBuilder.build());
    }

    protected void notifyProcessing() {
        setState(PlaybackStateCompat.STATE_BUFFERING);
    }

    protected void notifyMixError(String error) {
        if (mSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            // Like setState but with STATE_ERROR and the given message, so controllers can show
            // the failure.
            stateBuilder.setState(PlaybackStateCompat.STATE_ERROR, getCurrentPosition(), getPlaybackSpeed());
            stateBuilder.setErrorMessage(error);
            stateBuilder.setActions(getMetadataActions());
            MediaSessionHelper.applyState(mContext, mSession, stateBuilder);

        }
    }

    private float getPlaybackSpeed() {
        return isPlaying() ? 1f : 0f;
    }

    /**
     * The width is a quarter of the screen and the height keeps the aspect ratio: a 1080 px screen
     * gives a width of 270, and a 200x200 cover gives a height of 270. The resize helper takes
     * height before width.
     */
    private void generateMediaBitmaps(Bitmap bitmap) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels / 4.0f);
        int height = (int) (width / (float) bitmap.getWidth() * bitmap.getHeight());

        mMixArt = Blur.getResizedAlphaReadyBitmap(bitmap, height, width);
    }

    protected void notifyMixUpdated() {
        startSession();
        notifyMetaDataLoaded(getCurrentTrack());
        if (mSession != null) mSession.sendSessionEvent("new_mix_event", null);
        // A null Imgix means no usable cover URL, so the default art stays.
        Imgix imgix = Imgix.build(mCurrentMix.cover_urls, 200, null);
        if (imgix != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgix.forceStatic().toString()))
                    .build();

            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(imageRequest, mContext);
            // Captured so the posted runnable can check by reference that the same mix is still
            // current before applying the art.
            final Mix requestedMix = mCurrentMix;
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (bitmap == null) return;
                    // Copied because the pipeline's bitmap is only valid during this callback,
                    // while it is used later on the main thread.
                    final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                    mProgressUpdatehandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentMix != requestedMix) return;
                            generateMediaBitmaps(copy);
                            notifyMetaDataLoaded(getCurrentTrack());
                        }
                    });
                }

                // A failed fetch leaves mMixArt unchanged, so the art already published stays in
                // place.
                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());
        }

    }

    /**
     * Registered in the constructor. It reacts only to TOGGLE_TRACK_FAV for the track now playing,
     * matched by id rather than by reference.
     */
    DataChangeListener favoriteTrackListener = new DataChangeListener() {
        @Override
        public void onDataSetLoading(Actions argsAction, Bundle extraData) {

        }

        @Override
        public void onDataSetChanged(Actions argsAction, Bundle extraData) {
            if (argsAction != null && argsAction.equals(Actions.TOGGLE_TRACK_FAV)) {
                Track favedTrack = (Track) extraData.getSerializable("extra_track");
                if (getCurrentTrack() != null && favedTrack != null && getCurrentTrack().id == favedTrack.id) {
                    setTrackRating(favedTrack.faved_by_current_user);
                }
            }
        }

        @Override
        public void onDataFetchFailed(int httpCode, String errorMessageFromAPI) {

        }
    };
}
