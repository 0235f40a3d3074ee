/*
 * Connects an abstract audio player to a media session, audio focus, a wifi lock and server play
 * reporting. Subclasses supply position, duration, volume, skip and mix processing. playMix resets
 * the per-mix state, publishes the new mix and then hands off to processMixPlay. notifyAudioPlay
 * and notifyAudioPause start or stop a once-a-second poll on the main looper, which reports each
 * track once its report delay has passed. Every state change rebuilds the session playback state,
 * with actions derived from the current Player. Metadata is republished when the mix, the track's
 * fav flag or the fetched cover art changes.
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
import android.view.KeyEvent;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Player;
import com.dorbevan.commons.model.Track;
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
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import timber.log.Timber;

public abstract class BasePlaybackManager implements MusicFocusable, NetworkStatusListener {

    protected final DorbevanApp mApp;
    protected final Context mContext;

    /**
     * Focused plays at full volume and NoFocusCanDuck plays at DUCK_VOLUME. NoFocusNoDuck blocks
     * playback, and configAudioFocus pauses if the player is playing.
     */
    private enum AudioFocusState {NoFocusNoDuck, NoFocusCanDuck, Focused}

    /**
     * Period in milliseconds between runs of mReportRunnable.
     */
    private static final int PROGRESS_POLLING_INTERVAL = 1000;
    /**
     * Session extras key holding whether the current track is faved by the current user.
     */
    public static final String KEY_TRACK_FAVED = "track_faved";

    protected Mix mCurrentMix;
    protected Track mPlayingTrack;
    private Player mPlayer;
    protected MixSetsController mMixSetsController;
    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;
    /**
     * Focus state saved when focus was lost while playing. onGainedAudioFocus resumes only when it
     * is Focused; null means there is nothing to resume.
     */
    private AudioFocusState mPreviousAudioFocusState;
    protected AudioFocusHelper mAudioFocusHelper;
    /**
     * Set true by resume, false by pause and resetData, and from playMix's argument when a new mix
     * starts.
     */
    protected boolean mShouldPlayWhenReady;
    protected long mTargetSeekPosition;
    /**
     * True only when the network dropped while a mix was loaded. It is cleared on reconnect and in
     * resetData.
     */
    protected boolean mNetworkIsDown;
    private boolean mShouldSleep;
    /**
     * Main-looper handler that drives the report poll and also moves image-fetch results onto the
     * main thread.
     */
    private final Handler mProgressUpdatehandler;

    /**
     * Resized cover from generateMediaBitmaps. It is null until the fetch completes, and
     * notifyMetaDataLoaded then falls back to a placeholder.
     */
    private Bitmap mMixArt;

    /**
     * Volume used while ducking, a tenth of full volume.
     */
    private static final float DUCK_VOLUME = 0.1f;
    protected MediaSessionCompat mSession;

    protected abstract long getCurrentPosition();

    protected abstract void skip();

    protected abstract void setVolume(float mDuckVolume);

    protected abstract boolean isPlaying();

    protected abstract void onPlayerUpdate(boolean isReplay);

    public abstract void playNextMix();

    protected abstract void processMixPlay();

    protected abstract int getAudioFocusType();

    protected abstract long getDuration();

    /**
     * Held while audio plays and released in relaxResources.
     */
    private final WifiManager.WifiLock mWifiLock;
    private final PreferenceManager mPreferenceManager;

    /**
     * Reports the current track at most once, after its position reaches the report delay, and
     * reposts itself every second until stopMonitoringPlayback removes it. Example: with a 30000
     * ms delay, the first poll at position 30000 or later calls reportTrack. That sets reported,
     * so later polls skip the track.
     */
    private final Runnable mReportRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCurrentTrack() != null && getCurrentPosition() >= getCurrentTrack().getReportDelayMillis()) {
                if (!getCurrentTrack().reported) {
                    reportTrack();
                }
            }

            mProgressUpdatehandler.postDelayed(mReportRunnable, PROGRESS_POLLING_INTERVAL);
        }
    };

    /**
     * Routes media buttons and transport controls that reach the session to resume, pause and
     * skip.
     */
    private final MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only key-down is handled, so a press and its release don't act twice.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            onPlay();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            onPause();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            onSkipToNext();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Play/pause decides from the state the UI controller's media
                            // controller reports, not from isPlaying.
                            if (mApp.getPlaybackUIController().getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                                onPause();
                            } else onPlay();
                            return true;
                    }
                }
            }
            // Other keys and non-button intents fall through to the default handling.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Both actions call the same toggle, so the current track's fav flag is flipped rather
            // than set to a given value.
            if (action.equals("com.dorbevan.media.fav") ||
                    action.equals("com.dorbevan.media.unfav")) {
                mApp.getFavoriteTracksController().toggleFavTrack(getCurrentTrack(), null);
            }

        }

        @Override
        public void onPlay() {
            super.onPlay();
            BasePlaybackManager.this.resume();
        }

        @Override
        public void onPause() {
            super.onPause();
            BasePlaybackManager.this.pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            BasePlaybackManager.this.skip();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };

    /**
     * Uses the application context throughout and starts the session here, so the session exists
     * before any mix is played.
     */
    public BasePlaybackManager(Context context) {
        this.mApp = (DorbevanApp) context.getApplicationContext();
        this.mContext = context.getApplicationContext();
        mMixSetsController = mApp.getMixSetsController();
        mProgressUpdatehandler = new Handler(Looper.getMainLooper());
        mAudioFocusHelper = new AudioFocusHelper(mContext, this);

        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "8tracksLock");
        mPreferenceManager = new PreferenceManager(mContext);
        startSession();
        // Keeps the session's fav flag in sync when a track is faved elsewhere. Tracks are matched
        // by id because the event carries its own Track object.
        DataChangeListener dataChangeListener = new DataChangeListener() {
            @Override
            public void onDataSetChanged(Actions action, Bundle params) {
                if (action != null && action.equals(Actions.TOGGLE_TRACK_FAV)) {
                    Track track = (Track) params.getSerializable("extra_track");
                    if (getCurrentTrack() != null && track != null) {
                        if (getCurrentTrack().id == track.id)
                            setTrackRating(track.faved_by_current_user);
                    }
                }

            }

            @Override
            public void onDataSetLoading(Actions action, Bundle params) {

            }

            @Override
            public void onDataFetchFailed(int error, String msg) {
            }
        };
        mApp.getFavoriteTracksController().addDataChangeListener(dataChangeListener);
        // Registers for network changes, which drive onNetworkIsDown and onNetworkIsOK.
        mApp.getNetworkStateReceiver().add(this);
    }

    /**
     * Writes the flag into the current track and republishes metadata so the fav extra changes. It
     * then reapplies the session's current state so position and actions are rebuilt. The caller
     * must ensure a current track exists.
     */
    private void setTrackRating(boolean faved) {
        getCurrentTrack().faved_by_current_user = faved;
        notifyMetaDataLoaded(getCurrentTrack());
        if (mSession.getController() != null && mSession.getController().getPlaybackState() != null)
            setState(mSession.getController().getPlaybackState().getState());

    }

    /**
     * Creates the session once, wired to RemoteControlIntentReceiver for media buttons, with empty
     * metadata and STATE_NONE. Later calls only reactivate an inactive session. Runtime exceptions
     * during setup are caught, which is why later code checks mSession for null.
     */
    protected void startSession() {
        if (mSession == null || !mSession.isActive()) {
            try {
                if (mSession == null) {
                    final ComponentName mediaButtonReceiverComponentName =
                            new ComponentName(mContext, RemoteControlIntentReceiver.class);

                    final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    mediaButtonIntent.setComponent(mediaButtonReceiverComponentName);
                    final PendingIntent mediaButtonReceiverPendingIntent =
                            PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0);
                    mSession = new MediaSessionCompat(mContext, "8tracksMusicSession",
                            mediaButtonReceiverComponentName, mediaButtonReceiverPendingIntent);
                    mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                    mSession.setCallback(mSessionCallback);
                    mSession.setMediaButtonReceiver(
                            mediaButtonReceiverPendingIntent);
                    mSession.setMetadata(new MediaMetadataCompat.Builder().build());
                    mSession.setActive(true);

                    MediaRouter mMediaRouter = MediaRouter.getInstance(mContext);
                    // Hands the session to the media router so routed playback is controlled
                    // through it.
                    mMediaRouter.setMediaSessionCompat(mSession);
                    PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                    builder.setState(PlaybackStateCompat.STATE_NONE, 0, 1);
                    builder.setActions(getMetadataActions());
                    MediaSessionHelper.applyState(mContext, mSession, builder);
                } else {
                    mSession.setActive(true);
                }
            } catch (RuntimeException e) {
            }
        }

    }

    /**
     * Starts the report poll, publishes STATE_PLAYING, holds the wifi lock, then requests focus
     * and applies the matching volume. If focus is refused, configAudioFocus sees NoFocusNoDuck
     * while playing and pauses.
     */
    protected void notifyAudioPlay() {
        beginMonitoringPlayback();
        setState(PlaybackStateCompat.STATE_PLAYING);
        if (mShouldSleep) {
            sleep(true);
        }
        // The isHeld check avoids acquiring the lock twice, since a reference-counted lock would
        // then need two releases.
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
        tryToGetAudioFocus();
        configAudioFocus();
    }

    /**
     * Stops the poll and releases the wifi lock before publishing STATE_PAUSED. Audio focus is
     * kept.
     */
    protected void notifyAudioPause() {
        stopMonitoringPlayback();
        relaxResources();
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    private void beginMonitoringPlayback() {
        // The first check runs one interval after playback starts.
        mProgressUpdatehandler.postDelayed(mReportRunnable, PROGRESS_POLLING_INTERVAL);
    }

    private void stopMonitoringPlayback() {
        // Removing the callback also cancels the runnable's own repost.
        mProgressUpdatehandler.removeCallbacks(mReportRunnable);
    }

    protected Player getCurrentPlayer() {
        return mPlayer;
    }

    /**
     * Stores the player before the subclass reacts. Its skip and last-track flags then feed
     * getMetadataActions.
     */
    protected void updatePlayer(Player player, boolean isReplay) {
        this.mPlayer = player;
        onPlayerUpdate(isReplay);
    }

    protected boolean canSkip() {
        // With no Player yet, skipping is allowed.
        return getCurrentPlayer() == null || getCurrentPlayer().skip_allowed;
    }

    protected boolean atLastTrack() {
        return getCurrentPlayer() != null && (getCurrentPlayer().at_end || getCurrentPlayer().at_last_track);
    }

    /**
     * Tells the server the mix resumed when one is loaded, and marks that playback should proceed.
     * No player call is made here.
     */
    protected void resume() {
        if (mCurrentMix != null) {
            DorbevanApi api = new DorbevanApi(mApp);
            api.resumeTrack(mCurrentMix.id, getActivePlayToken());
        }
        mShouldPlayWhenReady = true;
    }

    protected void pause() {
        if (mCurrentMix != null) {
            DorbevanApi api = new DorbevanApi(mApp);
            api.pauseTrack(mCurrentMix.id, getActivePlayToken());
        }
        mShouldPlayWhenReady = false;
    }

    protected void reportTrack() {
        if (getCurrentTrack() != null && mCurrentMix != null) {
            // Marked before the request so the next poll doesn't report the same track again.
            getCurrentTrack().reported = true;
            // Report track played
            DorbevanApi api = new DorbevanApi(mApp);
            api.reportTrack(mCurrentMix.id, mCurrentMix.smartSetId, getActivePlayToken(), getCurrentTrack().id);
            mApp.getTracker().reportTrackPlay();
        }
    }

    public Track getCurrentTrack() {
        return mPlayingTrack;
    }

    /**
     * Only a mix with a different id restarts playback. State is reset, the track list cleared,
     * metadata and a cover fetch started, focus requested, BUFFERING published and the play token
     * ensured before processMixPlay. For the same id, only the events controller is told.
     */
    public void playMix(Mix mix, boolean shouldBePlaying) {

        if (mCurrentMix == null || mCurrentMix.id != mix.id) {
            resetData();
            mApp.getMixTracksController().clearCurrentMixTrackList();
            mCurrentMix = mix;
            notifyMixUpdated();
            mShouldPlayWhenReady = shouldBePlaying;
            mMixSetsController.setActiveMix(mix);
            tryToGetAudioFocus();
            setState(PlaybackStateCompat.STATE_BUFFERING);
            // The result is discarded. The call makes sure a token is generated and saved before
            // processMixPlay runs.
            getActivePlayToken();
            processMixPlay();
        }
        mApp.getKahunaEventsController().playMix();
    }

    protected boolean hasNextTrack() {
        return getCurrentPlayer() != null && getCurrentPlayer().next_track != null;
    }

    protected boolean hasCurrentTrack() {
        return getCurrentPlayer() != null && getCurrentPlayer().track != null;
    }

    /**
     * When playing and now is false, volume fades from 1 to 0 over 5000 ms, then playback pauses
     * and volume is restored. Otherwise it pauses at once.
     */
    public void sleep(boolean now) {
        Timber.d("Time to sleep…"+" ZzzZzzzZz");

        mShouldSleep = false;
        if (isPlaying() && !now) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            valueAnimator.setDuration(5000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVolume((Float) animation.getAnimatedValue());
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pause, then restore the volume for the next playback
                    pause();
                    setVolume(1.0f);
                }
            });
            valueAnimator.start();
        } else {
            pause();
        }
    }

    protected void relaxResources() {

        // Only the wifi lock is released. Focus and the session are untouched.
        if (mWifiLock.isHeld()) mWifiLock.release();
    }

    protected boolean audioFocusStateAllowsPlayback() {
        // Ducked focus still permits playback.
        return mAudioFocusState != AudioFocusState.NoFocusNoDuck;
    }

    protected void giveUpAudioFocus() {
        // The state changes only if abandoning succeeds; otherwise it stays Focused.
        if (mAudioFocusState == AudioFocusState.Focused && mAudioFocusHelper.abandonFocus()) {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    /**
     * Without focus, a playing player is paused. A non-playing one has its saved state cleared so
     * a later gain won't resume. Ducking sets volume to 0.1 and full focus to 1.0.
     */
    protected void configAudioFocus() {
        if (mAudioFocusState == AudioFocusState.NoFocusNoDuck) {
            if (isPlaying()) {
                pause();
            } else {
                // pause() keeps the saved state, so focus returning after a forced pause resumes
                // playback.
                mPreviousAudioFocusState = null;
            }
        } else if (mAudioFocusState == AudioFocusState.NoFocusCanDuck) {
            setVolume(DUCK_VOLUME); // we'll be relatively quiet
        } else {
            setVolume(1.0f); // up, up, up - we'll be loud! Dynamite!
        }
    }

    protected void tryToGetAudioFocus() {
        // Requests focus only when not already Focused. On refusal the state stays as it was.
        if (mAudioFocusState != AudioFocusState.Focused && mAudioFocusHelper.requestFocus(getAudioFocusType())) {
            mAudioFocusState = AudioFocusState.Focused;
        }
    }

    @Override
    public void onGainedAudioFocus() {
        mAudioFocusState = AudioFocusState.Focused;

        // Always be nice
        setVolume(1f);
        // Resumes only if playback was running at full focus when focus was lost.
        if (mPreviousAudioFocusState != null && mPreviousAudioFocusState == AudioFocusState.Focused) {
            // Only resume if app was playing before
            resume();
        }
    }

    /**
     * Example: while playing with full focus, a loss that allows ducking saves Focused and ducks
     * to 0.1. A following full loss skips the save because the state is already NoFocusCanDuck.
     * configAudioFocus then pauses, and Focused is still saved, so regaining focus resumes.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {

        // If we are already ducking, don't save audiofocus state with
        // previous state
        if (mAudioFocusState != AudioFocusState.NoFocusCanDuck) {
            // Let's save previous audio focus state so we can know what to do
            // when we get it back.
            if (isPlaying()) {
                mPreviousAudioFocusState = mAudioFocusState;
            } else {
                // Previous state wasn't focused. Makes no difference if it was
                // ducking or not.
                mPreviousAudioFocusState = null;
            }
        }
        mAudioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        configAudioFocus();
    }

    /**
     * Releases the lock, abandons focus, clears per-mix state and publishes STATE_STOPPED before
     * deactivating the session. The session object is kept, and startSession reactivates it on the
     * next mix.
     */
    public void kill() {
        relaxResources();
        giveUpAudioFocus();
        resetData();
        if (mSession != null) {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_STOPPED, 0, getPlaybackSpeed());
            builder.setActions(getMetadataActions());
            MediaSessionHelper.applyState(mContext, mSession, builder);
            mSession.setActive(false);
        }
    }

    /**
     * Clears per-mix state, the mix art included, and stops the poll. The session and wifi lock
     * are left as they are.
     */
    protected void resetData() {
        stopMonitoringPlayback();
        mTargetSeekPosition = 0;
        mCurrentMix = null;
        mPlayingTrack = null;
        mPlayer = null;
        // Focus is marked lost here without abandoning it, so the next tryToGetAudioFocus requests
        // it again.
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
        // Marks the network as down only when a mix is loaded.
        mNetworkIsDown = hasMix();
    }

    @Override
    public void onNetworkIsOK(NetworkInfo mCurrentNetwork) {
        mNetworkIsDown = false;
    }

    /**
     * Returns the cached play token. Failing that, it derives one from the logged-in user's id and
     * stores it in app data and preferences. Example: user id 42 with an empty token yields "42".
     * It returns null when there is no app data or no valid user.
     */
    protected String getActivePlayToken() {
        if (mApp.getAppData() != null) {
            if (!TextUtils.isEmpty(mApp.getAppData().playToken)) {
                // Transient PlayToken
                return mApp.getAppData().playToken;
            } else if (mApp.getAppData().currentUser != null && mApp.getAppData().currentUser.login != null && mApp.getAppData().currentUser.id > 0) {
                // Generate transient PlayToken
                mApp.getAppData().playToken = String.valueOf(mApp.getAppData().currentUser.id);
                mPreferenceManager.setPreference(R.string.play_token_key, mApp.getAppData().playToken);
                return mApp.getAppData().playToken;
            } else {
                Timber.e("getActivePlayToken -> Current user or login are null, or user id = 0. Returning NULL.");
            }
        } else {
            Timber.e("getActivePlayToken -> App Data is NULL. Returning NULL");
        }
        return null;
    }

    public MediaSessionCompat getSession() {
        return mSession;
    }

    /**
     * Play, pause and toggle are always offered. Skip-to-next is offered only when the Player
     * allows skips and is neither at its end nor on its last track, so with no Player it is
     * offered.
     */
    private long getMetadataActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE;
        if (canSkip() && !atLastTrack()) {
            actions = actions | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        return actions;
    }


    /**
     * Each call rebuilds the whole state: current position, speed 1 or 0 from isPlaying, and
     * actions recomputed from the Player.
     */
    protected void setState(int state) {
        if (mSession != null) {
            Timber.d("PLAYBACKER setState state=%s", state);
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(state, getCurrentPosition(), getPlaybackSpeed());
            builder.setActions(getMetadataActions());
            MediaSessionHelper.applyState(mContext, mSession, builder);
        }
    }


    /**
     * Mix data supplies the id (stored as the disc number), the icon and a blurred album art.
     * Track data supplies duration, title, artist and release, and the fav flag goes into session
     * extras. With neither mix nor track, empty metadata is published.
     */
    protected void notifyMetaDataLoaded(Track track) {

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        if (mCurrentMix != null) {
            Bitmap art = mMixArt != null ? mMixArt : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mix_art_placeholder);

            // The blur scale fits the art to a fifth of the screen width. Example: a 1080 px
            // screen gives 216, and with 540 px art the factor is 216 / 540 = 0.4.
            float widthFactor = mContext.getResources().getDisplayMetrics().widthPixels / 5f;
            widthFactor = widthFactor / (float) art.getWidth();
            int radius = 10;

            builder.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, mCurrentMix.id)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, art)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                            Blur.doBlur(mContext, art, radius, widthFactor));
        }


        if (track != null) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.performer)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.release_name);
            Bundle extras = new Bundle();
            extras.putBoolean(BasePlaybackManager.KEY_TRACK_FAVED, track.faved_by_current_user);
            if (mSession != null) {
                mSession.setExtras(extras);
            }

        }
        if (mSession != null) {
            mSession.setMetadata(builder.build());
        }

    }

    protected void notifyProcessing() {
        setState(PlaybackStateCompat.STATE_BUFFERING);
    }

    /**
     * Publishes STATE_ERROR with the message, keeping position and actions so controllers can
     * still act.
     */
    protected void notifyMixError(String errorMsg) {
        if (mSession != null) {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_ERROR, getCurrentPosition(), getPlaybackSpeed());
            builder.setErrorMessage(errorMsg);
            builder.setActions(getMetadataActions());
            MediaSessionHelper.applyState(mContext, mSession, builder);
        }
    }

    private float getPlaybackSpeed() {
        return isPlaying() ? 1.0f : 0.0f;
    }

    /**
     * Scales the cover to a quarter of the screen width, keeping its aspect ratio, with each side
     * capped at 640. Example: a 1440 px screen gives 360, and a 600x400 cover then gets height 360
     * / 600 * 400 = 240.
     */
    private void generateMediaBitmaps(Bitmap mixArt) {


        int size = (int) (mContext.getResources().getDisplayMetrics().widthPixels / 4f);

        int height = (int) (((float) size / (float) mixArt.getWidth()) * mixArt.getHeight());
        height = Math.min(height, 640);
        size = Math.min(size, 640);
        mMixArt = Blur.getResizedAlphaReadyBitmap(mixArt, height, size);
    }


    /**
     * Reactivates the session and publishes metadata with the art already cached, which after
     * resetData is the placeholder. It then sends new_mix_event, which MediaControllerCallback
     * turns into onMixDataChanged, and fetches a static cover through Imgix.
     */
    protected void notifyMixUpdated() {
        startSession();

        notifyMetaDataLoaded(getCurrentTrack());
        if (mSession != null) {
            mSession.sendSessionEvent("new_mix_event", null);
        }

        Imgix img = Imgix.build(mCurrentMix.cover_urls, 200, null);
        if (img != null) {
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(
                            Uri.parse(img.forceStatic().toString()))
                            .build();

            // Captured so a result that arrives after the mix has changed is dropped.
            final Mix requestedMix = mCurrentMix;
            Fresco.getImagePipeline().fetchDecodedImage(imageRequest, mContext).subscribe(new BaseBitmapDataSubscriber() {

                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // The pipeline's bitmap is usable only during this callback, so an immutable
                    // copy is taken before posting to the main looper.
                    final Bitmap copy = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
                    mProgressUpdatehandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Compares by identity, so a replaced or reset mix ignores the late
                            // result.
                            if (mCurrentMix != requestedMix) return;
                            if (copy != null) {
                                generateMediaBitmaps(copy);
                            }
                            // Metadata is republished even when no bitmap came back.
                            notifyMetaDataLoaded(getCurrentTrack());
                        }
                    });
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                }
            }, CallerThreadExecutor.getInstance());

        }


    }
}
