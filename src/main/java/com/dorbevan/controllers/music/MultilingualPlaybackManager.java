/*
 * Plays a mix's tracks either on a local DorbevanMediaPlayer or on a Chromecast receiver, on top
 * of the track and mix state kept by APIPlaybackManager. Each player update runs onPlayerUpdate,
 * which compares the server's current and next track ids with the local primary player and the
 * head of mQueue. It then promotes, rebuilds or keeps those players, prepares the next one in the
 * background and, while casting, loads the current track on the receiver. Cast connection
 * callbacks hand playback between local and remote, carrying mShouldPlayWhenReady and
 * mTargetSeekPosition across. Receiver status updates then drive onTrackPrepared, next() and the
 * play or pause notifications.
 */
package com.dorbevan.controllers.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Player;
import com.dorbevan.commons.model.Track;
import com.dorbevan.controllers.CastController;
import com.dorbevan.controllers.music.chromecast.OnCastMessageListener;
import com.dorbevan.core.Actions;
import com.dorbevan.mediaplayer.DorbevanMediaPlayer;
import com.dorbevan.mediaplayer.IMediaPlayer;
import com.dorbevan.mediaplayer.ObservableStatefulMediaPlayer;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.util.MediaPlayerUtil;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MultilingualPlaybackManager extends APIPlaybackManager implements
        ObservableStatefulMediaPlayer.MediaPlayerObserver, CastController.SimpleCastStateInterface,
        RemoteMediaPlayer.OnStatusUpdatedListener {
    /**
     * Delay in milliseconds (5 s) before asking the receiver for its status again; it is scheduled
     * only when a status update reports buffering.
     */
    private final static long CHROMECAST_POLL_DELAY = 5 * 1000;

    /**
     * Players for upcoming tracks. The head is the prepared or preparing player for the server's
     * next track, and onPlayerUpdate polls it into mCurrentMediaPlayer when the track changes.
     */
    private final Deque<DorbevanMediaPlayer> mQueue = new LinkedBlockingDeque<>();

    /**
     * Primary local player, observed through setMediaPlayerObserver in prepareCurrentPlayer; null
     * before the first update and after resetData.
     */
    private DorbevanMediaPlayer mCurrentMediaPlayer;
    /**
     * Track the receiver is known to hold, set when a load succeeds or a cast message reports a
     * new mix. It is compared by id so the same track is not loaded twice, and cleared on
     * disconnect and reset so the next connection loads again.
     */
    private Track mCurrentChromecastTrack;

    /**
     * Starts at -1 and is updated after each non-null status update.
     */
    private int mLastChromecastStatusState = -1;
    /**
     * Set when a mix is played while casting, or on connect when both a mix and a track exist. The
     * first receiver status leaving idle consumes it and resets the seek target to 0.
     */
    private boolean mwaitingToSendChromecastMix;
    /**
     * Becomes true only in the handshake callback; until then sendCurrentTrackToChromecast refuses
     * to load anything.
     */
    private boolean mChromecastReady;

    /**
     * Handles messages from the receiver. A reminder about a mix with a different id, or any mix
     * when none is current, makes that mix and track current locally, so this device follows what
     * the receiver is playing.
     */
    OnCastMessageListener mCastMessageListener = new OnCastMessageListener() {
        @Override
        public void onDataReminder(Mix newMix, Track track) {
            // Mixes are compared by id only, so a reminder for the current mix changes nothing,
            // even if the track differs.
            if(mCurrentMix == null || mCurrentMix.id != newMix.id){
                mTargetSeekPosition = 0;
                // The Player passed on carries only the reported track, with no next track, so
                // onPlayerUpdate queues no secondary player from this path.
                Player player = new Player();
                player.track = track;

                mCurrentMix = newMix;

                notifyMixUpdated();
                mMixSetsController.setActiveMix(newMix);
                mPlayingTrack = track;
                mCurrentChromecastTrack = track;
                updatePlayer(player, false);
                notifyMetaDataLoaded(getCurrentTrack());
                getActivePlayToken();
                // With no active smart set, the set is requested by id and a one-shot listener
                // waits for it. getActiveSmartId must return non-null here, as equals is called on
                // it.
                if (mMixSetsController.getActiveSmartId().equals("")) {
                    mMixSetsController.requestSetById(newMix.smartSetId);
                    mMixSetsController.addDataChangeListener(new DataChangeListener() {
                        @Override
                        public void onDataSetChanged(Actions action, Bundle meta) {
                            if (action == null)
                                return;
                            if (action.equals(Actions.GET_MIX_SET)) {
                                // Only a GET_MIX_SET whose smart id matches the current mix
                                // counts; any other event leaves the listener registered for a
                                // later one.
                                if (meta.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID") != null
                                        && mCurrentMix != null
                                        && meta.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID").equals(
                                        mCurrentMix.smartSetId)) {
                                    // The listener removes itself before re-applying the active
                                    // mix, so it fires once for the matching set.
                                    mMixSetsController.removeDataChangeListener(this);
                                    mMixSetsController.setActiveMix(mCurrentMix);
                                }

                            }
                        }

                        @Override
                        public void onDataSetLoading(Actions action, Bundle meta) {

                        }

                        @Override
                        public void onDataFetchFailed(int code, String message) {

                        }
                    });
                }

                getTracksPlayed();
                getTracksToPlay();
                // The last receiver state picks the notification: paused or playing map across
                // directly, while -1 (no status yet) and every other state show processing.
                if(mLastChromecastStatusState == MediaStatus.PLAYER_STATE_PAUSED){
                    notifyAudioPause();
                } else if (mLastChromecastStatusState == MediaStatus.PLAYER_STATE_PLAYING) {
                    notifyAudioPlay();
                } else {
                    notifyProcessing();
                }

            }
        }

        @Override
        public void onDisconnectRequest() {
            // A disconnect request only clears the play-when-ready flag; the cast session itself
            // is left to the controller.
            mShouldPlayWhenReady = false;

        }
    };

    /**
     * Asks the receiver for a fresh status while still casting. It is posted by onStatusUpdated
     * during buffering and removed once a load succeeds.
     */
    private final Runnable mStatusRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if(mCastController.isCasting()) {
                mCastController.getApi().requestMediaStatus();
            }
        }
    };

    /**
     * A Handler built with no arguments binds to the calling thread's Looper, so this manager must
     * be constructed on a thread that has one.
     */
    private final Handler mPollhandler = new Handler();
    private final CastController mCastController;

    /**
     * Registers this object for cast state changes, receiver messages and remote media status, so
     * all cast callbacks below depend on this setup.
     */
    public MultilingualPlaybackManager(Context context) {
        super(context);
        mCastController  = mApp.getCastController();
        mCastController.addSimpleCastInterface(this);
        mCastController.getApi().addMessageListener(mCastMessageListener);
        mCastController.getApi().setOnMediaStatusUpdatedListener(this);
    }


    /**
     * Autoplay is allowed only when audio focus permits, playback is wanted and nothing is
     * casting. An idle player is prepared asynchronously; if that throws IllegalStateException the
     * track is skipped with next(). An already prepared player goes straight to onTrackPrepared,
     * and a preparing one is left to its prepared listener.
     */
    @Override
    protected void onTrackInfoRetrieved() {
        super.onTrackInfoRetrieved();

        mCurrentMediaPlayer.setAutoplay(audioFocusStateAllowsPlayback() && mShouldPlayWhenReady && !mCastController.isCasting());
        Timber.d("onTrackInfoRetrieved()");
        if (!mCurrentMediaPlayer.isPrepared() && !mCurrentMediaPlayer.isPreparing()) {
            Timber.d("Primary player (%s) isn't prepared/preparing so we'll prepare it", getCurrentTrack().name);
            try {
                mCurrentMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Timber.d(String.format("Illegal state preparing track %s %s %s", getCurrentTrack().name, getCurrentTrack().url, e.getMessage()));
                next();
            }
        } else if (mCurrentMediaPlayer.isPrepared()) {
            Timber.d(String.format("Track %s Already prepared ", getCurrentTrack().name));
            onTrackPrepared();
        }
    }

    /**
     * Records the track, applies the pending seek once and clears it, then starts the next track's
     * player if the server named one. While casting, onStatusUpdated also calls this when the
     * receiver leaves idle.
     */
    @Override
    protected void onTrackPrepared() {
        super.onTrackPrepared();
        Timber.d("onTrackPrepared(%s)", getCurrentTrack().name);

        mApp.getMixTracksController().addTrack(getCurrentTrack());

        // The long seek target is cast to int milliseconds for the player API.
        mCurrentMediaPlayer.seekTo((int) mTargetSeekPosition);
        mTargetSeekPosition = 0;

        if (getCurrentPlayer().next_track != null) {
            Timber.tag("$MATCHSTICK$").d("we have prepared the secondary track after the first track... phew");
            prepareSecondaryPlayerInBackground();
        } else {
            Timber.d("secondary player is null so we won't try preparing it");
        }
    }

    /**
     * Works only on the head of mQueue, so only the very next track is ever preloaded. A player in
     * error is released and dropped, a prepared one is left alone, and any other player gets
     * logging and error-report listeners before an asynchronous prepare.
     */
    private void prepareSecondaryPlayerInBackground() {
        DorbevanMediaPlayer secondary = mQueue.peek();

        if(secondary == null){
            return;
        }

        if (secondary.isInError()) {
            secondary.release();
            mQueue.remove(secondary);
            return;
        }

        if (secondary.isPrepared()) {
            // our work here is done already
            Timber.d(String.format("Secondary player track %s %s already prepared", secondary.getTrack().name, secondary.getTrack().url));
            return;
        }

        secondary.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if(mp instanceof DorbevanMediaPlayer) {
                    DorbevanMediaPlayer player = (DorbevanMediaPlayer) mp;
                    Timber.d("secondary player Prepared: %s %s", player.getTrack().name, player.getTrack().url);
                }
            }
        });

        secondary.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Timber.d(String.format("Sending back to the server secondary player track %s got an error when downloading.", ((DorbevanMediaPlayer) mp).getTrack().name));
                // Each secondary error is reported to the server by track id.
                new DorbevanApi(mContext).reportTrackError(((DorbevanMediaPlayer) mp).getTrack().id);
                return false;
            }
        });

        if (!secondary.isPrepared() && !secondary.isPreparing()) {
            try {
                secondary.prepareAsync();
                Timber.d("preparing secondary player (%s) as it reported as not prepared/preparing", secondary.getTrack().name);
            } catch (IllegalStateException e) {
                Timber.e(e, "Error preparing track: %s", secondary.getTrack().name);
                handleTrackError();
                mQueue.remove(secondary);
                secondary.release();
            }
        }
    }

    /**
     * While casting, the receiver is told to play and listeners are notified here; otherwise the
     * local player is started, if there is one.
     */
    @Override
    public void resume() {
        super.resume();
        if(mCastController.isCasting()) {
            mCastController.getApi().play();
            notifyAudioPlay();
        } else if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.start();
        }
    }

    /**
     * Mirrors resume: the receiver pauses with an immediate notification, or the local player
     * pauses if present.
     */
    @Override
    public void pause() {
        super.pause();
        if(mCastController.isCasting()) {
            mCastController.getApi().pause();
            notifyAudioPause();
        } else if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.pause();
        }
    }


    /**
     * Reverts the cast route to the default and stops the local player without releasing it;
     * releasing happens in resetData.
     */
    @Override
    public void kill() {
        super.kill();
        mCastController.revertToDefaultRoute();
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.stop();
        }
    }

    /**
     * Releases the primary player and forgets the cast track. Queued players are dropped from
     * mQueue by clear() without a release call.
     */
    @Override
    public void resetData() {
        super.resetData();
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.release();
        }
        mCurrentMediaPlayer = null;
        mCurrentChromecastTrack = null;
        mQueue.clear();
    }

    /**
     * Only the local player's volume is changed; the receiver's volume is not touched here.
     */
    @Override
    public void setVolume(float volume) {
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.setVolume(volume);
        }
    }

    /**
     * While casting, a non-zero seek target wins over the receiver's approximate position. For
     * example, right after a handshake sets it to 63000, 63000 is reported until onTrackPrepared
     * clears it. A target of 0 cannot be told apart from no target, so it falls back to the
     * receiver. Locally, the player's position is used only once it is prepared.
     */
    @Override
    public long getCurrentPosition() {
        if(mCastController.isCasting()){
            if(mCurrentChromecastTrack != null && getCurrentTrack() != null &&
                    mCurrentChromecastTrack.id == getCurrentTrack().id) {
                return mTargetSeekPosition != 0 ? mTargetSeekPosition  : mCastController.getApi().getApproximatePosition();
            } else {
                return mTargetSeekPosition;
            }
        } else if (mCurrentMediaPlayer != null && getCurrentTrack() != null &&
                mCurrentMediaPlayer.isPrepared()) {
            return mCurrentMediaPlayer.getCurrentPosition();
        } else	{
            return mTargetSeekPosition;
        }
    }


    /**
     * Track durations are in seconds and become milliseconds here, e.g. 215 gives 215000. Casting
     * uses mPlayingTrack, a local prepared player reports its own duration, and with no current
     * track Long.MAX_VALUE is returned.
     */
    @Override
    protected long getDuration() {
        if(getCurrentTrack() != null) {
            if (mCastController.isCasting()) {
                return mPlayingTrack.duration * 1000;
            } else if (mCurrentMediaPlayer != null && mCurrentMediaPlayer.isPrepared()) {
                return mCurrentMediaPlayer.getDuration();
            } else {
                return getCurrentTrack().duration * 1000;
            }
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * While casting with a status, this equals playerState == PLAYING or mShouldPlayWhenReady, so
     * a paused receiver still counts as playing when playback is wanted. Locally, a playing player
     * counts, and so does the intent to play when no player exists yet.
     */
    @Override
    protected boolean isPlaying() {
        if (mCastController.isCasting()) {

            if(mCastController.getApi().getMediaStatus() != null) {
                return !(mCastController.getApi().getMediaStatus().getPlayerState() !=
                        MediaStatus.PLAYER_STATE_PLAYING && !mShouldPlayWhenReady);
            } else {
                return mShouldPlayWhenReady;
            }
        }
        return (mCurrentMediaPlayer != null && mCurrentMediaPlayer.isPlaying()) ||
                mCurrentMediaPlayer == null && mShouldPlayWhenReady;
    }

    /**
     * While casting only transient focus is requested, as audio leaves the device.
     */
    @Override
    protected int getAudioFocusType(){
        if(mCastController.isCasting()){
            return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }
        return AudioManager.AUDIOFOCUS_GAIN;
    }

    /**
     * Focus changes are ignored while casting, so a call or another app does not pause the
     * receiver.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if(!mCastController.isCasting()) {
            super.onLostAudioFocus(canDuck);
        }
    }

    /**
     * The same casting guard keeps focus regain from restarting local audio.
     */
    @Override
    public void onGainedAudioFocus() {
        if(!mCastController.isCasting()) {
            super.onGainedAudioFocus();
        }
    }

    /**
     * Wires the new primary player: observer, autoplay, info logging and error, completion and
     * prepared listeners. A player already in error skips to the next synced track before any
     * listener is attached.
     */
    private void prepareCurrentPlayer() {
        Timber.d("prepareCurrentPlayer()");
        mCurrentMediaPlayer.setMediaPlayerObserver(this);
        boolean shouldAutoplay = audioFocusStateAllowsPlayback() && mShouldPlayWhenReady && !mCastController.isCasting();
        mCurrentMediaPlayer.setAutoplay(shouldAutoplay);

        mCurrentMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Timber.d(MediaPlayerUtil.getInfoType(what));
                return false;
            }
        });

        if (mCurrentMediaPlayer.isInError()) {
            Timber.e("The primary player (%s) is in an error state so we're going to get the next one", getCurrentTrack().name);
            syncNextTrack();
            return;
        }

        mCurrentMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            // Returning true marks the error handled after reporting it, showing a toast only when
            // the mix has a name, and moving on with next().
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Timber.d(
                        String.format("Sending back to the server primary player track (%s) got an error downloading.",
                                ((DorbevanMediaPlayer) mp).getTrack().name)
                );
                new DorbevanApi(mContext).reportTrackError(((DorbevanMediaPlayer) mp).getTrack().id);
                Timber.d(String.format("Error (what: %s; extra: %s) %s %s", what, extra,
                        MediaPlayerUtil.translateWhat(what), MediaPlayerUtil.translateExtra(extra)));

                if (mCurrentMix != null && mCurrentMix.name != null) {
                    Toast.makeText(
                            mContext,
                            R.string.error_playing_track,
                            Toast.LENGTH_LONG)
                            .show();
                }
                next();
                return true;
            }
        });

        mCurrentMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A finished local track moves to the next one.
                next();
            }
        });

        mCurrentMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Timber.d("Primary player (%s) has prepared", ((DorbevanMediaPlayer) mp).getTrack().name);
                onTrackPrepared();
            }
        });


        // A promoted secondary may already be prepared, so it is started directly (unless casting)
        // and onTrackPrepared runs at once instead of waiting for the prepared listener. Otherwise
        // onTrackInfoRetrieved starts preparation.
        if (mCurrentMediaPlayer.isPrepared()) {
            Timber.d("We'll take a shortcut as the primary player (%s) is already prepared", getCurrentTrack().name);
            if (!mCastController.isCasting()) {
                mCurrentMediaPlayer.start();
            }
            onTrackPrepared();
        } else {
            Timber.d("The primary player (%s) is not prepared/preparing so we'll tell the state machine its received",
                    getCurrentTrack().name);
            onTrackInfoRetrieved();
        }
    }

    /**
     * Reconciles server ids with local players. Remote ids use 0 and local ids use -1 for "none",
     * so two missing tracks never match. Example: local current 7, queued 8, remote current 8
     * means the queue head is promoted below. Local 7 against remote current 9 and next 10 shifts
     * the server's tracks back one slot: overflow 10, next 9, current 7, so the local track keeps
     * playing.
     */
    @Override
    protected void onPlayerUpdate(boolean leaveAloneMatchstick) {
        Timber.tag("$MATCHSTICK$").d("queue size: %d", mQueue.size());

        if (leaveAloneMatchstick) {
            Timber.tag("$MATCHSTICK$").e("Normally we'd fix the player but we've been told to leave it alone");
        } else if (getCurrentPlayer() != null) {
            int remoteCurrentId = getCurrentPlayer().track != null ? getCurrentPlayer().track.id : 0;
            int remoteNextId = getCurrentPlayer().next_track != null ? getCurrentPlayer().next_track.id : 0;

            int localCurrentId = mCurrentMediaPlayer != null && mCurrentMediaPlayer.getTrack() != null ? mCurrentMediaPlayer.getTrack().id : -1;
            int localNextId = mQueue.peek() != null && mQueue.peek().getTrack() != null ? mQueue.peek().getTrack().id : -1;

            Timber.tag("$MATCHSTICK$").d(
                    "remoteCurrentId: %d, remoteNextId: %d, localCurrentId: %d, localNextId: %d",
                    remoteCurrentId, remoteNextId, localCurrentId, localNextId
            );

            // A missing local player (-1) is taken as a fresh start, so nothing is reconciled.
            if (localCurrentId == -1) {
                Timber.tag("$MATCHSTICK$").d("we're ok, we were starting fresh");
            } else if (localCurrentId == remoteCurrentId) {
                Timber.tag("$MATCHSTICK$").d("we're ok, total match!");
            } else if (localNextId == remoteCurrentId) {
                Timber.tag("$MATCHSTICK$").d("we're ok, moving next track to current");
            } else {
                // With no remote tracks at all, the server player keeps the local track and the
                // method returns, skipping player setup and the cast send.
                if (remoteCurrentId == 0 && remoteNextId == 0) {
                    if (getCurrentPlayer().at_end) {
                        Timber.tag("$MATCHSTICK$").d("we're ok, we're at the end");
                    } else {
                        Timber.tag("$MATCHSTICK$").d("we're definitely not ok, we were returned no tracks but we're not at the end?! We're going to leave it and wait for sync requests to sort this mess out...");
                    }
                    getCurrentPlayer().track = mCurrentMediaPlayer != null ? mCurrentMediaPlayer.getTrack() : null;
                    return;
                }
                Timber.tag("$MATCHSTICK$").e("Mismatch detected, localCurrentId: %d, remoteCurrentId: %d", localCurrentId, remoteCurrentId);
                Timber.tag("$MATCHSTICK$").i("Fixing player mismatch, pre: %s", getCurrentPlayer());

                getCurrentPlayer().overflow_track = getCurrentPlayer().next_track;
                getCurrentPlayer().next_track = getCurrentPlayer().track;
                getCurrentPlayer().track = mCurrentMediaPlayer != null ? mCurrentMediaPlayer.getTrack() : null;

                Timber.tag("$MATCHSTICK$").i("Fixing player mismatch, post: %s", getCurrentPlayer());
            }
        }

        Timber.tag("$MATCHSTICK$").d("player: %s", getCurrentPlayer());

        // Keeps mPlayingTrack in step with the server's current track by id.
        if (hasCurrentTrack() && (mPlayingTrack == null || getCurrentPlayer().track.id != mPlayingTrack.id)) {
            mPlayingTrack = getCurrentPlayer().track;
        }

        // PRIMARY PLAYER SETUP START

        if (hasCurrentTrack()) {
            // A queued player is promoted to primary unless the primary already plays the current
            // track. The old primary is detached from this observer first, so its callbacks stop
            // reaching this manager, and stop is called only on a prepared player.
            if (mQueue.peek() != null && (mCurrentMediaPlayer == null || !mCurrentMediaPlayer.matches(getCurrentPlayer()))) {
                if (mCurrentMediaPlayer != null) {
                    // scenario: there is already a music player, but it's not the one
                    // we want to use - so let's just discard it, and pick up the one
                    // we've been prepping.
                    mCurrentMediaPlayer.setMediaPlayerObserver(null);
                    if (mCurrentMediaPlayer.isPrepared()) {
                        mCurrentMediaPlayer.stop();
                    }
                    mCurrentMediaPlayer.reset();
                    mCurrentMediaPlayer.release();
                }
                // The head of mQueue is promoted without checking that its track matches the
                // server's current track.
                mCurrentMediaPlayer = mQueue.poll();
                prepareCurrentPlayer();
            } else if (mCurrentMediaPlayer == null || !mCurrentMediaPlayer.matches(getCurrentPlayer())) {
                // scenario: there isn't already a music player, and we couldn't find
                // one to pick up, so let's set one up.
                // alternate scenario: there's already a player, but it's not the
                // one we want.
                DorbevanMediaPlayer next = null;

                // Reached when the queue is empty and the primary is missing or for another track.
                // The old primary is released and nulled before construction, so an IOException
                // leaves no primary player.
                Timber.d("setting primary player (%s)", getCurrentPlayer().track.name);

                try {
                    if(mCurrentMediaPlayer != null){
                        mCurrentMediaPlayer.release();
                        mCurrentMediaPlayer = null;
                    }
                    next = new DorbevanMediaPlayer(getCurrentPlayer().track, getCurrentPlayer(), mContext);
                    mCurrentMediaPlayer = next;
                    prepareCurrentPlayer();
                } catch (IOException e) {
                    Timber.d(e, "Can't create media player");
                } catch (DorbevanMediaPlayer.TrackLoadingError e) {
                    // A track that cannot load shows a toast and asks for the next synced track,
                    // returning before the secondary and cast steps.
                    handleTrackError();
                    syncNextTrack();
                    return;
                }
            } else {
                // scenario: the music player is already the one we want
                Timber.e("Primary player with that track (%s) is already set", mCurrentMediaPlayer.getTrack().name);
            }
        }

        // PRIMARY PLAYER SETUP END
        if (hasNextTrack()) {
            // SECONDARY PLAYER SETUP START


            DorbevanMediaPlayer secondMusicPlayer = mQueue.peek();

            // The head is kept only if its track id equals the server's next track. Otherwise the
            // head is removed and released, and a new player goes to the front and starts
            // preparing.
            if (secondMusicPlayer == null ||
                    secondMusicPlayer.getTrack() == null ||
                    secondMusicPlayer.getTrack().id != getCurrentPlayer().next_track.id) {
                DorbevanMediaPlayer next = null;
                secondMusicPlayer = mQueue.poll();
                Timber.d("setting secondary player (%s)", getCurrentPlayer().next_track.name);

                try {
                    if (secondMusicPlayer != null) {
                        secondMusicPlayer.release();
                    }
                    next = new DorbevanMediaPlayer(getCurrentPlayer().next_track, getCurrentPlayer(), mContext);
                    mQueue.offerFirst(next);
                    prepareSecondaryPlayerInBackground();
                } catch (IOException e) {
                    Timber.d(e, "Can't create media player");
                } catch (DorbevanMediaPlayer.TrackLoadingError e) {
                }
            } else {
                Timber.e("Secondary player with that track (%s) is already set", secondMusicPlayer.getTrack().name);
            }

            // SECONDARY PLAYER SETUP END
        }

        // Casting loads the reconciled current track on the receiver after local setup.
        if(mCastController.isCasting() && getCurrentPlayer() != null){
            sendCurrentTrackToChromecast();
        }
    }

    /*
     * Media player observer
     */
    @Override
    public void onAudioStart() {
        // Local player start and stop are passed on to playback listeners.
        notifyAudioPlay();
    }

    @Override
    public void onAudioStop() {
        notifyAudioPause();
    }

    /*
     * Chromecast receiver
     */

    @Override
    public void onCastDeviceConnecting() {
        // Remembers whether playback was running so the receiver can autoplay, and pauses local
        // audio while the connection is made.
        if(isPlaying()) {
            if (mCurrentMediaPlayer != null) {
                mCurrentMediaPlayer.pause();
            }
            mShouldPlayWhenReady = true;
        } else {
            mShouldPlayWhenReady = false;
        }

        notifyProcessing();
    }

    @Override
    public void onCastDeviceConnected() {
        // Handshake autoplay is requested only if playback was wanted and there is a mix and track
        // to send.
        mwaitingToSendChromecastMix = mCurrentMix != null && getCurrentTrack() != null;

        mCastController.getApi().sendHandshake(getActivePlayToken(),
                mShouldPlayWhenReady && mwaitingToSendChromecastMix,
                new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // Runs whatever the Status says. It marks the receiver ready, captures the local
                // position as the seek target so the receiver resumes from the same point, and
                // then sends the track.
                mChromecastReady = true;

                if(getCurrentTrack() != null){
                    notifyAudioPlay();
                    if(mCurrentMediaPlayer != null && getCurrentTrack() != null &&
                            mCurrentMediaPlayer.isPrepared()) {
                        mTargetSeekPosition = mCurrentMediaPlayer.getCurrentPosition();
                    }
                    sendCurrentTrackToChromecast();
                }

            }
        });
    }

    @Override
    public void onCastDeviceCouldNotConnect() {
        // A failed connection restarts local playback only if it was playing when the connection
        // began.
        if(mShouldPlayWhenReady){
            resume();
        }

        notifyMetaDataLoaded(getCurrentTrack());
    }

    @Override
    public void onCastDeviceDisconncted() {
        // Clearing the cast track makes the next connection reload. The local player seeks to the
        // receiver's approximate position so local playback continues from there, paused.
        mCurrentChromecastTrack = null;
        mShouldPlayWhenReady = false;
        if(mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.seekTo((int) mCastController.getApi().getApproximatePosition());
        }
        notifyAudioPause();
    }

    @Override
    public void processMixPlay() {
        // The flag is set before delegating so a later status update knows this mix just started
        // and should begin at 0.
        mwaitingToSendChromecastMix = mCastController.isCasting();
        super.processMixPlay();
    }

    /**
     * Loads only when casting, the handshake is done and the receiver lacks this track id. It
     * sends title and artist (empty strings when missing), the track and mix as JSON custom data,
     * the autoplay flag and the seek target.
     */
    private void sendCurrentTrackToChromecast(){
        if(getCurrentTrack() == null){
            Timber.d("Attempted to play a null track");
            return;
        }
        if(mCastController.isCasting() && mChromecastReady && (mCurrentChromecastTrack == null ||
                mCurrentChromecastTrack.id != getCurrentTrack().id)) {


            mApp.getMixTracksController().addTrack(getCurrentTrack());
            mPlayingTrack = getCurrentTrack();
            notifyMetaDataLoaded(mPlayingTrack);
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, TextUtils.isEmpty(getCurrentTrack().name) ? "" : getCurrentTrack().name);
            mediaMetadata.putString(MediaMetadata.KEY_ARTIST, !TextUtils.isEmpty(getCurrentTrack().performer) ? getCurrentTrack().performer : "");

            // With no current mix Gson yields the text null, which JSONObject rejects, so
            // customJson then carries only the track.
            String mixJson = new Gson().toJson(mCurrentMix, Mix.class);
            String trackJson = new Gson().toJson(getCurrentTrack(), Track.class);

            JSONObject customJson = new JSONObject();
            try {
                customJson.put("track", new JSONObject(trackJson));
                customJson.put("mix", new JSONObject(mixJson));
            } catch (JSONException e) {
                // A JSON failure is only logged; loading still goes ahead with the keys already
                // added.
                e.printStackTrace();
            }


            // The stream duration converts seconds to milliseconds, as in getDuration.
            MediaInfo mediaInfo = new MediaInfo.Builder(getCurrentTrack().track_file_stream_url)
                    .setContentType("audio/mp4")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .setStreamDuration(getCurrentTrack().duration * 1000)
                    .setCustomData(customJson)
                    .build();

            try {
                // The cast track is recorded only on success, so a failed load is retried on the
                // next call. Success also cancels any pending status poll.
                mCastController.getApi().load(mediaInfo, mShouldPlayWhenReady,
                        mTargetSeekPosition).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        if (mediaChannelResult.getStatus().isSuccess()) {
                            Timber.d("Media loaded successfully");
                            notifyMetaDataLoaded(getCurrentTrack());
                            mCurrentChromecastTrack = getCurrentTrack();
                            mPollhandler.removeCallbacks(mStatusRequestRunnable);
                        }
                    }
                });
            } catch (IllegalStateException e) {
                Timber.e(e, "Problem occurred with media during loading");
            } catch (Exception e) {
                Timber.e(e, "Problem opening media during loading");
            }
        } else if(!mChromecastReady){
            Timber.d("We're not going to ask chromecast to load because we're not ready to send messages yet.");
        } else {
            Timber.d("We're not going to ask chromecast to load because it's already playing the track we want.");
        }
    }

    /**
     * The switch only logs. A buffering state posts another poll after CHROMECAST_POLL_DELAY.
     * Leaving idle or the initial -1 counts as the track being ready: e.g. last IDLE, now PLAYING
     * runs onTrackPrepared and notifyAudioPlay, while a repeated PLAYING only notifies.
     */
    @Override
    public void onStatusUpdated() {
        MediaStatus mediaStatus = mCastController.getApi().getMediaStatus();

        if (mediaStatus != null) {
            int state = mediaStatus.getPlayerState();
            switch(state){
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    Timber.d("onStatusUpdated - UNKNOWN");
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    Timber.d("onStatusUpdated - IDLE");
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    Timber.d("onStatusUpdated - PLAYING");
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    Timber.d("onStatusUpdated - PAUSED");
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    Timber.d("onStatusUpdated - BUFFERING");
                    break;
            }

            if (state == MediaStatus.PLAYER_STATE_BUFFERING){
                mPollhandler.postDelayed(mStatusRequestRunnable, CHROMECAST_POLL_DELAY);
            }

            if(state ==  MediaStatus.PLAYER_STATE_BUFFERING ||
                    state ==  MediaStatus.PLAYER_STATE_PAUSED ||
                    state ==  MediaStatus.PLAYER_STATE_PLAYING){
                if(mLastChromecastStatusState == MediaStatus.PLAYER_STATE_IDLE ||
                        mLastChromecastStatusState == -1) {
                    if(mwaitingToSendChromecastMix){
                        mTargetSeekPosition = 0;
                        mwaitingToSendChromecastMix = false;
                    }

                    onTrackPrepared();
                }
            }
            // An idle receiver that finished or failed moves on with next(); other idle reasons do
            // nothing.
            if(state == MediaStatus.PLAYER_STATE_IDLE &&
                    mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                next();
            } else if (state == MediaStatus.PLAYER_STATE_IDLE &&
                    mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_ERROR){
                Timber.e("LOAD ERROR - GOING TO NEXT");
                next();
            }

            if(state == MediaStatus.PLAYER_STATE_PLAYING){
                notifyAudioPlay();
            }
            if(state == MediaStatus.PLAYER_STATE_PAUSED){
                notifyAudioPause();
            }

            // Stored for the next update and for onDataReminder's notification choice.
            mLastChromecastStatusState = mediaStatus.getPlayerState();
        } else {
            Timber.d("status update was null");
        }



    }

    /**
     * Pauses only when something is playing.
     */
    public void disablePlayingForAd(){
        if(isPlaying()) {
            pause();
        }
    }

    /**
     * Resumes without checking whether playback was running before the ad.
     */
    public void resumePlayingAfterAd(){
        resume();
    }

    /**
     * Short error toast, used when a track cannot be created or prepared.
     */
    private void handleTrackError() {
        Toast.makeText(mContext, R.string.error_playing_track, Toast.LENGTH_SHORT).show();
    }

}
