/*
 * Runs playback of a mix on the local player or a cast device, and mirrors that playback into a
 * media session. Media buttons and custom actions arrive through the session callback and lead to
 * resume, pause or skip. Each of these informs the track provider, drives the cast API or the
 * current player, and then publishes a new playback state. While playing, a task on a single
 * scheduled thread runs every second and reports the current track once its position passes the
 * track's report delay. Audio focus changes pause, duck, resume or kill playback. The session is
 * created lazily, and the wifi lock is held while playing.
 */
package com.dorbevan.controllers.music.playback.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Player;
import com.dorbevan.commons.model.Track;
import com.dorbevan.controllers.CastController;
import com.dorbevan.controllers.FavoriteTracksController;
import com.dorbevan.controllers.KahunaEventsController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.MixTracksController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.controllers.music.playback.PlaybackManager;
import com.dorbevan.controllers.music.playback.TrackProvider;
import com.dorbevan.helpers.MediaSessionHelper;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.mediaplayer.DorbevanMediaPlayer;
import com.dorbevan.mediaplayer.IMediaPlayer;
import com.dorbevan.util.Blur;
import com.dorbevan.util.Imgix;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public class DefaultPlaybackManager implements PlaybackManager, AudioManager.OnAudioFocusChangeListener {

    /**
     * Extras key for the current track's favourite flag, which notifyMetaDataLoaded puts into the
     * session extras rather than into the metadata.
     */
    public static final String KEY_TRACK_FAVED = "track_faved";
    /**
     * Volume used while another app holds focus and ducking is allowed; on focus gain the saved
     * volume field is reapplied instead.
     */
    private static final float VOLUME_DUCK = 0.1f;
    private static final float VOLUME_DEFAULT = 1.0f;

    @Inject
    Context context;
    @Inject
    MixTracksController mixTracksController;
    @Inject
    MixSetsController mixSetsController;
    @Inject
    PlaybackUIController playbackUIController;
    @Inject
    TrackProvider trackProvider;
    @Inject
    CastController castController;
    @Inject
    WifiManager wifiManager;
    @Inject
    PreferenceManager preferenceManager;
    @Inject
    AudioFocusManager audioFocusManager;
    @Inject
    MediaSessionFactory mediaSessionFactory;
    @Inject
    DorbevanApp app;
    @Inject
    FavoriteTracksController favoriteTracksController;
    @Inject
    KahunaEventsController kahunaEventsController;
    @Inject
    TrackReporter trackReporter;

    private WifiManager.WifiLock wifiLock;

    private Mix currentMix;
    private DorbevanMediaPlayer currentMediaPlayer;

    private final Queue<DorbevanMediaPlayer> playerQueue = new ConcurrentLinkedQueue<DorbevanMediaPlayer>();
    /**
     * FIFO queue of upcoming mixes, read by playNextMix; as a concurrent queue it can be peeked
     * and polled without extra locking.
     */
    private final Queue<Mix> mixQueue = new ConcurrentLinkedQueue<Mix>();

    private MediaSessionCompat currentMediaSession;
    /**
     * A single thread, so monitor runs never overlap one another; they do run apart from the
     * thread that calls resume and pause.
     */
    private final ScheduledExecutorService playbackMonitorExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture playbackMonitoringFuture;
    private final Runnable playbackMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            Track track = getCurrentTrack();
            Mix mix = getCurrentMix();
            String playToken = getPlayToken();
            // With no player the track is null and nothing is reported. Example: with a 30000 ms
            // report delay, the first tick at or after 30 s reports; later ticks skip the track
            // only once its reported flag is set.
            if (track != null && getPositionInCurrentTrack() >= track.getReportDelayMillis() && !track.reported) {
                trackReporter.reportTrack(track, mix, playToken);
            }
        }
    };
    /**
     * Last volume given to setVolume, kept even when no player exists, so focus gain can undo a
     * duck.
     */
    private float volume = VOLUME_DEFAULT;
    /**
     * Set by resume and cleared by pause and resetData; on focus gain it makes playback resume.
     */
    private boolean shouldPlayWhenReady;
    private boolean shouldSleep;
    /**
     * Set only when a transient focus loss interrupted wanted playback; focus gain and pause clear
     * it.
     */
    private boolean resumeOnFocusGain;
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public boolean onMediaButtonEvent(final Intent mediaButtonIntent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                KeyEvent event = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Only key-down events are handled, so a press acts once rather than on both down
                // and up; anything else gets the default handling.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    // The toggle reads the state last published to the session through the UI
                    // controller's media controller, not the player itself.
                    boolean playing = playbackUIController.getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
                    if (playing) {
                        onPause();
                    } else {
                        onPlay();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    onSkipToNext();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    onPlay();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    onPause();
                    return true;
                } else {
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
            }
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Both actions toggle, so the result depends on the track's current favourite state,
            // not on which action arrived.
            if (action.equals("com.dorbevan.media.fav") || action.equals("com.dorbevan.media.unfav")) {
                favoriteTracksController.toggleFavTrack(getCurrentTrack(), null);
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
     * Resized cover for the current mix; it stays null until the cover decodes, and the
     * placeholder drawable is used until then.
     */
    private Bitmap currentArt;

    @Inject
    DefaultPlaybackManager() {
        super();
    }

    /**
     * A new session is built when none exists or the old one was deactivated, as kill does. The
     * old session is released first.
     */
    private void ensureMediaSession() {
        if (currentMediaSession == null || !currentMediaSession.isActive()) {
            if (currentMediaSession != null) {
                currentMediaSession.release();
            }
            currentMediaSession = mediaSessionFactory.createMediaSession(context, mediaSessionCallback);
            currentMediaSession.setActive(true);
        }
    }

    @Override
    public void playMix(final Mix mix) {
        // A mix with the current mix's id is ignored, so repeated calls don't restart it. For a
        // new mix, old state is cleared before currentMix is set so that notifyMixUpdated sees the
        // new mix. Focus is then requested and the state goes to buffering.
        if (currentMix == null || currentMix.id != mix.id) {
            resetData();
            mixTracksController.clearCurrentMixTrackList();
            currentMix = mix;
            notifyMixUpdated();
            mixSetsController.setActiveMix(mix);
            audioFocusManager.requestAudioFocus();
            setState(PlaybackStateCompat.STATE_BUFFERING);
            kahunaEventsController.playMix();
        }
    }

    @Override
    public void playNextMix() {
        // With an empty queue, buffering is published and no mix starts here.
        if (mixQueue.peek() != null) {
            Timber.v("Playing next queued mix");
            Mix next = mixQueue.poll();
            playMix(next);
        } else {
            Timber.v("Waiting for the next mix from the api");
            notifyProcessing();
        }
    }

    @Override
    public void skip() {
    }

    @Override
    public void resume() {
        // Nothing happens unless focus is granted. Then the provider is told, playback starts on
        // the cast device or else on the local player, monitoring restarts, STATE_PLAYING is
        // published and the wifi lock is taken.
        if (audioFocusManager.requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (currentMix != null) {
                trackProvider.resumeTrack(currentMix, getPlayToken());
            }
            shouldPlayWhenReady = true;
            if (castController.isCasting()) {
                castController.getApi().play();
            } else if (currentMediaPlayer != null) {
                currentMediaPlayer.start();
            }
            beginMonitoringPlayback();
            setState(PlaybackStateCompat.STATE_PLAYING);
            // The lock is created lazily, so ensureWifiLock must run first. The isHeld check
            // matters because a WifiLock is reference-counted by default, and a second acquire
            // would need a second release.
            ensureWifiLock();
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }
    }

    @Override
    public void pause() {
        if (currentMix != null) {
            trackProvider.pauseTrack(currentMix, getPlayToken());
        }
        // Both flags are cleared so that a later focus gain won't restart playback that was paused
        // on purpose.
        shouldPlayWhenReady = false;
        resumeOnFocusGain = false;
        if (castController.isCasting()) {
            castController.getApi().pause();
            // Both branches stop monitoring, release the wifi lock and publish STATE_PAUSED.
            notifyAudioPause();
        } else if (currentMediaPlayer != null) {
            // If there is neither a cast session nor a player, only the provider call and the
            // flags take effect, and no state is published.
            currentMediaPlayer.pause();
            notifyAudioPause();
        }
    }

    @Override
    public void sleep(final boolean immediate) {
        Timber.d("Time to sleep… ZzzZzzzZz");
        // Cleared whether or not the fade runs.
        shouldSleep = false;
        if (isPlaying() && !immediate) {
            // Fades from full volume to silence over 5 s. Each animated value goes through
            // setVolume, so the saved volume follows the fade. At the end, pause runs and then
            // full volume is restored, so the next resume isn't silent.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(VOLUME_DEFAULT, 0.0f);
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
                    pause();
                    setVolume(VOLUME_DEFAULT);
                }
            });
            valueAnimator.start();
        } else {
            // An immediate request, or a local player that isn't playing, pauses at once with no
            // fade.
            pause();
        }

    }

    @Override
    public void kill() {
        // The player is paused, released and dropped, so afterwards the track getters return null
        // and the position returns -1.
        if (currentMediaPlayer != null) {
            currentMediaPlayer.pause();
            currentMediaPlayer.release();
            currentMediaPlayer = null;
        }
        if (currentMediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            // STOPPED is published with position 0, and then the session is deactivated; as a
            // result ensureMediaSession builds a new session on the next getSession or mix change.
            stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, getPlaybackSpeed());
            stateBuilder.setActions(getMediaSessionActions());
            MediaSessionHelper.applyState(context, currentMediaSession, stateBuilder);
            currentMediaSession.setActive(false);
        }
        stopMonitoringPlayback();
        relaxResources();
        // Focus is given up last, after monitoring has stopped and the wifi lock has been
        // released.
        audioFocusManager.abandonAudioFocus();
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (currentMediaPlayer != null) {
            currentMediaPlayer.setVolume(volume);
        }
    }

    @Override
    public long getPositionInCurrentTrack() {
        if (currentMediaPlayer != null) {
            return currentMediaPlayer.getCurrentPosition();
        }
        // -1 signals that there is no player; setState publishes this value as the position.
        return -1;
    }

    @Override
    public boolean hasMix() {
        return currentMix != null;
    }

    @Override
    public boolean isPlaying() {
        return currentMediaPlayer != null && currentMediaPlayer.isPlaying();
    }

    @Override
    public boolean isPlaybackImmediatelyPossible() {
        return false;
    }

    @Override
    public boolean canSkip() {
        // Skipping is allowed unless the player's data has skip_allowed false; it stays true with
        // no player or no Player data.
        boolean canSkip = true;
        if (currentMediaPlayer != null) {
            Player player = currentMediaPlayer.getPlayer();
            if (player != null && !player.skip_allowed) {
                canSkip = false;
            }
        }
        return canSkip;
    }

    @Override
    public boolean isAtLastTrack() {
        // True only when the player's data reports at_end or at_last_track; false if the player or
        // its data is missing.
        boolean atLastTrack = false;
        if (currentMediaPlayer != null) {
            Player player = currentMediaPlayer.getPlayer();
            if (player != null) {
                if (player.at_end || player.at_last_track) {
                    atLastTrack = true;
                }
            }
        }
        return atLastTrack;
    }

    @Override
    public Track getCurrentTrack() {
        if (currentMediaPlayer != null) {
            return currentMediaPlayer.getTrack();
        }
        return null;
    }

    @Override
    public Mix getCurrentMix() {
        return currentMix;
    }

    @Override
    public IMediaPlayer getCurrentMediaPlayer() {
        return currentMediaPlayer;
    }

    @Override
    public MediaSessionCompat getSession() {
        ensureMediaSession();
        return currentMediaSession;
    }

    @Override
    public String getPlayToken() {
        // Returns null if app data is missing. A non-empty stored token is returned as it is.
        if (app.getAppData() == null) {
            Timber.e("getActivePlayToken -> App Data is NULL. Returning NULL");
            return null;
        }
        if (!TextUtils.isEmpty(app.getAppData().playToken)) {
            return app.getAppData().playToken;
        } else {
            // With no stored token, one is derived from the user id only when a login exists and
            // the id is positive. It is then written to app data and to preferences.
            if (app.getAppData().currentUser != null && app.getAppData().currentUser.login != null && app.getAppData().currentUser.id > 0) {
                // Example: user id 42 gives the token "42".
                app.getAppData().playToken = String.valueOf(app.getAppData().currentUser.id);
                preferenceManager.setPreference(R.string.play_token_key, app.getAppData().playToken);
                return app.getAppData().playToken;
            } else {
                Timber.e("getActivePlayToken -> Current user or login are null, or user id = 0. Returning NULL.");
                return null;
            }
        }
    }

    private void ensureWifiLock() {
        if (wifiLock == null) {
            // WIFI_MODE_FULL keeps the wifi radio fully active while the lock is held.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "8tracksWifiLock");
        }
    }

    private long getMediaSessionActions() {
        long actions;
        // Skip-to-next is offered only when skipping is allowed and the player is not at the last
        // track. Play, pause and play-pause are always offered. Example: skip_allowed false gives
        // PLAY_PAUSE | PLAY | PAUSE.
        if (canSkip() && !isAtLastTrack()) {
            actions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        } else {
            actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
        }
        return actions
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE;

    }

    private float getPlaybackSpeed() {
        // Based only on the local player's isPlaying.
        return isPlaying() ? 1.0f : 0.0f;
    }

    private void beginMonitoringPlayback() {
        // Any running task is cancelled first, so repeated resume calls leave a single monitor.
        // The first run comes 1 s after scheduling.
        stopMonitoringPlayback();
        playbackMonitoringFuture = playbackMonitorExecutor.scheduleAtFixedRate(playbackMonitorRunnable, 1, 1, TimeUnit.SECONDS);
    }


    private void stopMonitoringPlayback() {
        if (playbackMonitoringFuture != null && !playbackMonitoringFuture.isCancelled()) {
            // cancel(true) also interrupts a run that is in progress.
            playbackMonitoringFuture.cancel(true);
            playbackMonitoringFuture = null;
        }
    }

    private void setState(int state) {
        // Does nothing until a session exists. The state carries the current position (-1 with no
        // player) and actions recomputed from the player's data.
        if (currentMediaSession != null) {
            Timber.d("PLAYBACKER setState state=%s", state);
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setState(state, getPositionInCurrentTrack(), getPlaybackSpeed())
                    .setActions(getMediaSessionActions());
            currentMediaSession.setPlaybackState(stateBuilder.build());
        }

    }

    private void notifyAudioPause() {
        stopMonitoringPlayback();
        relaxResources();
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    protected void notifyMixUpdated() {
        // The session is ensured first so that the metadata and new_mix_event reach a live
        // session. Metadata is sent right away with the placeholder art (resetData cleared
        // currentArt), and sent again once the cover decodes.
        ensureMediaSession();
        notifyMetaDataLoaded(getCurrentTrack());

        if (currentMediaSession != null) {
            currentMediaSession.sendSessionEvent("new_mix_event", null);
        }

        Imgix imgix = Imgix.build(currentMix.cover_urls, 200, null);
        // When build returns null, no cover is fetched and the placeholder stays.
        if (imgix != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgix.forceStatic().toString())).build();
            // CallerThreadExecutor runs the callback on the thread that delivers the result,
            // without posting to the main thread.
            Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (bitmap != null) {
                        generateMediaBitmaps(bitmap);
                        notifyMetaDataLoaded(getCurrentTrack());
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    private void generateMediaBitmaps(Bitmap bitmap) {
        //calculate how big we want the image to be
        int desiredWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 4f);
        // The height keeps the bitmap's aspect ratio at a width of a quarter of the screen. Each
        // side is then capped at 640 on its own. Example: a 1080 px screen and a 500x500 bitmap
        // give 270x270.
        int desiredHeight = (int) ((desiredWidth / (float) bitmap.getWidth()) * bitmap.getHeight());
        desiredHeight = Math.min(desiredHeight, 640);
        desiredWidth = Math.min(desiredWidth, 640);
        currentArt = Blur.getResizedAlphaReadyBitmap(bitmap, desiredHeight, desiredWidth);
    }

    private void notifyMetaDataLoaded(Track track) {
        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();

        if (currentMix != null) {
            // The placeholder drawable is decoded whenever no cover has loaded yet.
            Bitmap artwork = currentArt != null ? currentArt : BitmapFactory.decodeResource(context.getResources(), R.drawable.mix_art_placeholder);

            float blurWidth = context.getResources().getDisplayMetrics().widthPixels / 5f;
            // The scale makes the blurred copy a fifth of the screen width. Example: a 1080 px
            // screen and 270 px wide art give blurWidth 216 and scale 0.8.
            float scale = blurWidth / artwork.getWidth();

            // The mix id is carried in the disc-number key. The unblurred art becomes the display
            // icon and the blurred copy becomes the album art.
            metaDataBuilder
                    .putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, currentMix.id)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artwork)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, Blur.doBlur(context, artwork, 10, scale));
        }

        if (track != null) {

            metaDataBuilder
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.performer)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.release_name);

            Bundle extras = new Bundle();
            extras.putBoolean(KEY_TRACK_FAVED, track.faved_by_current_user);
            if (currentMediaSession != null) {
                currentMediaSession.setExtras(extras);
            }
        }
        // Metadata is set even when it has neither mix nor track fields, which sends an empty
        // metadata object.
        if (currentMediaSession != null) {
            currentMediaSession.setMetadata(metaDataBuilder.build());
        }

    }

    protected void notifyProcessing() {
        setState(PlaybackStateCompat.STATE_BUFFERING);
    }

    private void relaxResources() {
        ensureWifiLock();
        // The lock is released only if held, which matches the single acquire in resume.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void resetData() {
        stopMonitoringPlayback();
        // Clears only the mix, the art and flags. The player and the queues are left as they are.
        currentMix = null;
        currentArt = null;
        shouldPlayWhenReady = false;
        shouldSleep = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain restores the saved volume, which undoes a duck, and resumes if playback was wanted
        // or was cut by a transient loss. Permanent loss kills playback and gives up focus.
        // Ducking lowers only the player's volume and leaves the saved volume unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (currentMediaPlayer != null) {
                    currentMediaPlayer.setVolume(volume);
                }
                if (resumeOnFocusGain || shouldPlayWhenReady) {
                    resume();
                }
                resumeOnFocusGain = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                kill();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Read before pause(), which clears both flags; setting resumeOnFocusGain
                // afterwards keeps what pause would otherwise erase.
                boolean wasPlaying = shouldPlayWhenReady;
                pause();
                resumeOnFocusGain = wasPlaying;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (currentMediaPlayer != null) {
                    currentMediaPlayer.setVolume(VOLUME_DUCK);
                }
                break;
        }
    }
}
