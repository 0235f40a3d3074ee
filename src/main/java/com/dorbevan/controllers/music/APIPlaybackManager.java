/*
 * Plays mixes and their tracks by calling a remote API, on top of BasePlaybackManager. Each
 * playMix call prefetches the following mix into a queue, taken from the active collection set or
 * from the API, and playNextMix uses that queue or fetches on demand. Skip and next first use the
 * next and overflow tracks already held in the Player, and ask the API only when they run out. One
 * pending verb and timing pair gates the track requests: a new request is sent only when both are
 * NONE, and a call made while one is in flight just rewrites the pair. The single shared callback
 * reads that pair to decide what the response does. A track request that fails while the network
 * is down is retried once the network returns.
 */
package com.dorbevan.controllers.music;

import android.content.Context;
import android.net.NetworkInfo;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.MusicPlayerResponse;
import com.dorbevan.commons.model.NextMix;
import com.dorbevan.commons.model.Player;
import com.dorbevan.commons.model.Tracks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

public abstract class APIPlaybackManager extends BasePlaybackManager {

    /**
     * The kind of track request pending; the shared response callback branches on it to choose
     * between first play, skip and next handling.
     */
    public enum RequestVerb {
        NONE(0),
        NEXT(1),
        SKIP(2),
        PLAY(3);

        int action;

        RequestVerb(int action) {
            this.action = action;
        }
    }

    /**
     * SYNCHRONOUS means playback is waiting, so the response updates the player and resumes.
     * ASYNCHRONOUS means playback already moved on, so the response only refreshes the upcoming
     * tracks.
     */
    public enum RequestTiming {
        NONE(0),
        SYNCHRONOUS(1),
        ASYNCHRONOUS(2);

        int action;

        RequestTiming(int action) {
            this.action = action;
        }
    }

    /**
     * NONE for both verb and timing means no track request is in flight, and only then is a new
     * one sent. Both fields are reset by resetPendingRequest.
     */
    private RequestVerb mPendingRequestVerb = RequestVerb.NONE;
    private RequestTiming mPendingRequestTiming = RequestTiming.NONE;
    /**
     * Id of the mix that was current when the latest next-mix fetch started; a response carrying
     * any other id is dropped.
     */
    private int mNextMixRequestId;
    /**
     * Handle returned by the API call for the in-flight track request, kept so onNetworkIsOK can
     * pass it to retryRequest.
     */
    private String mCurrentRequest;
    /**
     * Set when a track request fails because the network is down, and cleared once the retry is
     * issued.
     */
    private boolean mWaitingForNetwork;
    /**
     * Prefetched next mix, cleared before every fetch, so it normally holds at most one entry from
     * the latest fetch.
     */
    private final Queue<Mix> nextMixQueue = new ConcurrentLinkedQueue<Mix>();

    public APIPlaybackManager(Context context) {
        super(context);
    }

    /**
     * Clearing the request handle too keeps a later network recovery from retrying a request that
     * already finished.
     */
    private void resetPendingRequest() {
        mCurrentRequest = null;
        mPendingRequestTiming = RequestTiming.NONE;
        mPendingRequestVerb = RequestVerb.NONE;
    }

    @Override
    public void playNextMix() {
        // On a queue hit, playMix also starts the next prefetch. Otherwise the fetch is made with
        // shouldPlay true, so its callback starts playback itself.
        if (nextMixQueue.peek() != null) {
            Timber.v("Playing next queued mix");
            playMix(nextMixQueue.poll(), true);
        } else {
            Timber.v("Waiting for the next mix from the api");
            notifyProcessing();
            getNextMix(true);
        }
    }

    private void getNextMix(final boolean shouldPlay) {
        Timber.v("Clearing next mix queue");
        nextMixQueue.clear();
        // mCurrentMix must be set here. Example: while mix 42 plays the request id is 42. If mix
        // 57 starts before the reply, playMix calls this again and stores 57, so the reply for 42
        // is ignored.
        final int requestId = mNextMixRequestId = mCurrentMix.id;

        String smartId = mMixSetsController.getActiveSmartId();
        Mix activeMix = mMixSetsController.getActiveMix();

        // The set is used only for a smart id starting with "collection:" that still has a mix
        // after the active one. A null id, a null mix or any other case goes to the API.
        if ((smartId == null || activeMix == null) || !smartId.startsWith("collection:") || !mMixSetsController.hasNextMixInSet(smartId, activeMix.id)) {
            getNextMixFromApi(requestId, shouldPlay);
        } else {
            getNextMixInSet(shouldPlay);
        }
    }

    protected void getNextMixInSet(final boolean shouldPlay) {
        final Mix nextMixInSet = mMixSetsController.getNextMixInSet(mMixSetsController.getActiveSmartId(), mMixSetsController.getActiveMix().id);

        // A null result, or one equal to the active mix, plays and queues nothing.
        if (nextMixInSet != null && nextMixInSet.id != mMixSetsController.getActiveMix().id) {
            if (shouldPlay) {
                mApp.getMixTracksController().clearCurrentMixTrackList();
                playMix(nextMixInSet, true);
            } else {
                nextMixQueue.offer(nextMixInSet);
            }
        }
    }

    protected void getNextMixFromApi(final int requestId, final boolean shouldPlay) {
        Timber.v("Fetching next mix from the api. Request id: %s and we will %splay once retrieved.", String.valueOf(requestId),
                shouldPlay ? "" : "not ");

        final DorbevanApi api = new DorbevanApi(mApp);

        // The request is keyed by the active mix from the set controller, not by mCurrentMix.
        api.nextMix(mMixSetsController.getActiveMix().id, mApp.getMixSetsController().getActiveSmartId(), getActivePlayToken(), new E8Callback<NextMix>() {
            @Override
            public void success(NextMix next_mix, int status) {
                Timber.v("Received next mix response from api with request id: %s. Current request id: %s", requestId, mNextMixRequestId);
                // A stale request id is ignored; a null body or no next mix falls back to the next
                // mix in the active set.
                if (mNextMixRequestId != requestId) {
                    return;
                }
                if (next_mix == null || next_mix.next_mix == null) {
                    getNextMixInSet(shouldPlay);
                } else {
                    final Mix nextMix = next_mix.next_mix;

                    if (shouldPlay) {
                        Timber.v("Playing next mix after request completed as we were asked to.");
                        playMix(nextMix, true);
                    } else {
                        // A fetched mix equal to the one now current is not queued, so playNextMix
                        // will not repeat it.
                        if (mCurrentMix != null && nextMix.id != mCurrentMix.id) {
                            Timber.v("Adding next mix to queue");
                            nextMixQueue.offer(nextMix);
                        }
                    }
                }
            }

            @Override
            public boolean hardFailure(int status) {
                // Both failure kinds fall back to the set lookup and report the failure as
                // handled.
                getNextMixInSet(shouldPlay);
                return true;
            }

            @Override
            public boolean softFailure(NextMix failure, int status) {
                getNextMixInSet(shouldPlay);
                return true;
            }
        });
    }

    @Override
    public void playMix(Mix mix, boolean shouldPerformPreviousPlayerCleanup) {
        // After the base class starts the mix, a prefetch with shouldPlay false fills the queue
        // for the next playNextMix.
        super.playMix(mix, shouldPerformPreviousPlayerCleanup);

        getNextMix(false);
    }

    protected void getTracksPlayed() {
        final DorbevanApi api = new DorbevanApi(mApp);

        // Loads the tracks already played in the current mix into the track list, then adds the
        // track playing now.
        api.tracksPlayed(mCurrentMix.id, mApp.getMixSetsController().getActiveSmartId(), getActivePlayToken(), new E8Callback<Tracks>() {
            @Override
            public void success(Tracks response, int status) {
                if (response != null) {
                    mApp.getMixTracksController().setCurrentMixTracks(response.tracks);
                    // Adds the currently playing track to the already fetched track list
                    if (getCurrentTrack() != null) {
                        mApp.getMixTracksController().addTrack(getCurrentTrack());
                    }
                }
            }
        });
    }

    @Override
    public void processMixPlay() {
        // Track history is fetched on every mix play. With no player yet, the pending state is
        // cleared so the gated play request can be sent. An existing player is reused as is.
        getTracksPlayed();

        if (getCurrentPlayer() == null) {
            Timber.d("player is null so we're getting the first tracks to play");
            resetPendingRequest();
            getTracksToPlay();
        } else {
            Timber.d("player isn't null so we'll jump straight to onPlayerUpdate()");
            onPlayerUpdate(false);
        }
    }

    @Override
    public void skip() {
        if (canSkip()) {
            // Each path starts the new track from position 0 and plays it as soon as it is ready.
            mTargetSeekPosition = 0;
            mShouldPlayWhenReady = true;
            if (hasNextTrack()) {
                Timber.d("we have the next track ready so we'll just play that (%s) and perform a skip asynchronously", getCurrentPlayer().next_track.name);
                // Promotes the held next track at once. If no overflow track refilled next_track,
                // the server is told of the skip in the background so it can supply more tracks.
                advancePlayerTracks();

                if (getCurrentPlayer().next_track == null) {
                    asyncSkipTrack();
                }
            } else {
                if (atLastTrack()) {
                    Timber.d("we're at the last track so we'll go to the next mix");
                    indicateFinishedMix();
                    this.playNextMix();
                } else {
                    Timber.d("we don't have the next track so we'll go skip it synchronously");
                    // Playback pauses until the server returns the track; the synchronous branch
                    // of mTrackRequestCallback resumes it.
                    pause();
                    advancePlayerTracks();
                    syncSkipTrack();
                }
            }
        } else {
            // No message is shown when there is no player.
            if (getCurrentPlayer() != null) {
                this.notifyMixError(getSkipNotAllowedMessage(getCurrentPlayer()));
            }
        }
    }

    /**
     * Shifts the held tracks up one place: [track A, next B, overflow C] becomes [B, C, null]. It
     * edits the Player returned by getCurrentPlayer in place, then passes it to updatePlayer with
     * false.
     */
    private void advancePlayerTracks() {
        if (getCurrentPlayer() != null) {
            Player newPlayerState = getCurrentPlayer();
            newPlayerState.track = getCurrentPlayer().next_track;
            newPlayerState.next_track = getCurrentPlayer().overflow_track;
            newPlayerState.overflow_track = null;
            this.updatePlayer(newPlayerState, false);
        }
    }

    private void indicateFinishedMix() {
        final DorbevanApi api = new DorbevanApi(mApp);
        // Tells the server the mix has finished. The callback is null, so the reply is ignored and
        // the pending state is not touched.
        api.nextTrack(mMixSetsController.getActiveMix().id, mApp.getMixSetsController().getActiveSmartId(), getActivePlayToken(), null);
    }

    /**
     * Advances at a natural track end. Unlike skip it does not check canSkip, and it reads
     * at_last_track or at_end directly to detect the end of the mix.
     */
    protected void next() {
        mTargetSeekPosition = 0;
        mShouldPlayWhenReady = true;

        if (hasNextTrack()) {
            Timber.d("we have the next track ready so we'll just play that (%s) and fetch the next asynchronously", getCurrentPlayer().next_track.name);
            advancePlayerTracks();

            if (getCurrentPlayer().next_track == null) {
                asyncNextTrack();
            }
        } else {
            // With no player there is nothing to advance, so the call is ignored.
            if (getCurrentPlayer() == null) {
                return;
            } else if (getCurrentPlayer().at_last_track || getCurrentPlayer().at_end) {
                Timber.d("we're at the last track so we'll go to the next mix");
                indicateFinishedMix();
                mApp.getEventTracker().setPlayType("end_of_mix");
                this.playNextMix();
            } else {
                Timber.d("we don't have the next track so we'll go get it synchronously");
                pause();
                advancePlayerTracks();
                syncNextTrack();
            }
        }
    }

    @Override
    public void onNetworkIsOK(NetworkInfo currentNetwork) {
        super.onNetworkIsOK(currentNetwork);
        Timber.d("Network is now ok");
        // A retry happens only after hardFailure marked a network failure and a request handle is
        // still held.
        if (mWaitingForNetwork && mCurrentRequest != null) {
            mWaitingForNetwork = false;
            Timber.e("We're attempting to recover from a network error");
            mApp.getRequestsController().retryRequest(mCurrentRequest);
        }
    }

    protected void onTrackPrepared() {
        notifyMetaDataLoaded(getCurrentPlayer().track);
    }

    protected void onTrackInfoRetrieved() {
        notifyMetaDataLoaded(getCurrentTrack());
    }

    protected void getTracksToPlay() {
        notifyProcessing();
        // The pair is set to PLAY and SYNCHRONOUS even when the request is delayed, so the reply
        // to the request already in flight is then handled as a first play.
        if (mPendingRequestVerb == RequestVerb.NONE && mPendingRequestTiming == RequestTiming.NONE) {
            Timber.d("making getTracksToPlay request");
            mCurrentRequest = new DorbevanApi(mApp).playMix(mMixSetsController.getActiveMix().id, mApp.getMixSetsController().getActiveSmartId(), mApp.getEventTracker().getPlayType(),
                    getActivePlayToken(), mTrackRequestCallback);
        } else {
            Timber.d("delaying getTracksToPlay request");
        }

        mPendingRequestVerb = RequestVerb.PLAY;
        mPendingRequestTiming = RequestTiming.SYNCHRONOUS;
    }

    protected void asyncSkipTrack() {
        // Timing becomes ASYNCHRONOUS only when the request is actually sent. If it is delayed,
        // only the verb changes and the earlier timing is kept.
        if (mPendingRequestVerb == RequestVerb.NONE && mPendingRequestTiming == RequestTiming.NONE) {
            Timber.d("making asyncSkipTrack request");
            mCurrentRequest = new DorbevanApi(mApp).skipTrack(mMixSetsController.getActiveMix().id, mApp.getMixSetsController().getActiveSmartId(), getActivePlayToken(), mTrackRequestCallback);
            mPendingRequestTiming = RequestTiming.ASYNCHRONOUS;
        } else {
            Timber.d("delaying asyncSkipTrack request");
        }

        mPendingRequestVerb = RequestVerb.SKIP;
    }

    protected void asyncNextTrack() {
        if (mPendingRequestVerb == RequestVerb.NONE && mPendingRequestTiming == RequestTiming.NONE) {
            Timber.d("making asyncNextTrack request");
            mCurrentRequest = new DorbevanApi(mApp).nextTrack(mMixSetsController.getActiveMix().id, mApp.getMixSetsController().getActiveSmartId(), getActivePlayToken(), mTrackRequestCallback);
            mPendingRequestTiming = RequestTiming.ASYNCHRONOUS;
        } else {
            Timber.d("delaying asyncNextTrack request");
        }

        mPendingRequestVerb = RequestVerb.NEXT;
    }

    protected void syncSkipTrack() {
        notifyProcessing();
        Mix activeMix = mMixSetsController.getActiveMix();
        String smartId = mMixSetsController.getActiveSmartId();

        // An active mix is also required, since its id keys the request.
        if (activeMix != null && mPendingRequestVerb == RequestVerb.NONE && mPendingRequestTiming == RequestTiming.NONE) {
            Timber.d("making syncSkipTrack request");
            mCurrentRequest = new DorbevanApi(mApp).skipTrack(activeMix.id, smartId, getActivePlayToken(), mTrackRequestCallback);
        } else {
            Timber.d("delaying syncSkipTrack request");
        }

        mPendingRequestVerb = RequestVerb.SKIP;
        mPendingRequestTiming = RequestTiming.SYNCHRONOUS;
    }

    protected void syncNextTrack() {
        notifyProcessing();

        if (mPendingRequestVerb == RequestVerb.NONE && mPendingRequestTiming == RequestTiming.NONE) {
            Timber.d("making syncNextTrack request");
            mCurrentRequest = new DorbevanApi(mApp).nextTrack(mMixSetsController.getActiveMix().id, mApp.getMixSetsController().getActiveSmartId(), getActivePlayToken(), mTrackRequestCallback);
        } else {
            Timber.d("delaying syncNextTrack request");
        }

        mPendingRequestVerb = RequestVerb.NEXT;
        mPendingRequestTiming = RequestTiming.SYNCHRONOUS;
    }

    private final E8Callback<MusicPlayerResponse> mTrackRequestCallback = new E8Callback<MusicPlayerResponse>() {
        @Override
        public void success(MusicPlayerResponse response, int status) {
            // The pair is copied and reset before handling, so that syncSkipTrack, syncNextTrack
            // or playNextMix called below find it NONE and can send again.
            RequestTiming pendingRequestTiming = mPendingRequestTiming;
            RequestVerb pendingRequestVerb = mPendingRequestVerb;
            resetPendingRequest();
            Timber.d("request finished, requestTiming=%s requestVerb=%s", pendingRequestTiming, pendingRequestVerb);
            // A reply that arrives with nothing pending, for example after a 403 reset the pair,
            // is ignored.
            if (pendingRequestTiming == RequestTiming.NONE || pendingRequestVerb == RequestVerb.NONE) {
                return;
            } else if (pendingRequestTiming == RequestTiming.SYNCHRONOUS) {
                // No set, or a set at its end, means the mix is over.
                if (response.set == null || response.set.at_end) {
                    mApp.getEventTracker().setPlayType("end_of_mix");
                    playNextMix();
                } else {
                    Timber.d("Synchronous request received");
                    if (pendingRequestVerb == RequestVerb.PLAY) {
                        updatePlayer(response.set, true);
                    } else {
                        // The server returned the track already playing. A skip is retried if
                        // allowed; otherwise the player is restored, resumed and the message
                        // shown. A next is simply retried.
                        if (getCurrentPlayer() != null && mPlayingTrack != null && response.set != null && response.set.track != null && mPlayingTrack.id == response.set.track.id) {
                            Timber.e("Dupe detected(%s & %s)", mPlayingTrack.name, response.set.track.name);
                            if (pendingRequestVerb == RequestVerb.SKIP) {
                                if (response.set.skip_allowed) {
                                    syncSkipTrack();
                                } else {
                                    updatePlayer(response.set, true);
                                    notifyMetaDataLoaded(getCurrentPlayer().track);
                                    resume();
                                    notifyMixError(getSkipNotAllowedMessage(response.set));
                                }
                            } else {
                                syncNextTrack();
                            }
                        } else {
                            if(pendingRequestVerb == RequestVerb.SKIP) {
                                Timber.d("finished synchronous skip - we can now carry on");
                            }
                            else if(pendingRequestVerb == RequestVerb.NEXT) {
                                Timber.d("finished synchronous next - we can now carry on");
                            }

                            // Normal case: take the server's player state, announce the track
                            // metadata and resume the paused playback.
                            updatePlayer(response.set, true);
                            onTrackInfoRetrieved();
                            resume();
                        }
                    }
                }
            } else if (pendingRequestTiming == RequestTiming.ASYNCHRONOUS) {
                Timber.d("Asynchronous request received");
                // Background replies only refresh the held tracks, with false passed to
                // updatePlayer.
                updatePlayer(response.set, false);
            }
        }

        @Override
        public boolean hardFailure(int status) {
            // The pending pair is left set here, so new track requests stay delayed until
            // onNetworkIsOK retries the held request.
            if (mNetworkIsDown && isNetworkError()) {
                Timber.e("We've encountered a network error trying to fetch tracks");
                mWaitingForNetwork = true;
                return true;
            }
            return super.hardFailure(status);
        }

        @Override
        public boolean softFailure(MusicPlayerResponse failure, int status) {
            Timber.e("We've encountered an api error trying to fetch tracks");
            // Every 403 is reported as handled and clears the pending state, but only synchronous
            // requests show its notices. Other statuses return false and fall to the default handling.
            if (status == 403) {
                if (mPendingRequestTiming == RequestTiming.SYNCHRONOUS) {
                    // A positive cooldown, for example 30 seconds, is copied onto the current
                    // player so its skip_allowed and notices reflect it.
                    if (failure.skip_allowed_in_seconds > 0) {
                        getCurrentPlayer().skip_allowed = false;
                        getCurrentPlayer().skip_allowed_in_seconds = failure.skip_allowed_in_seconds;
                        getCurrentPlayer().notices = failure.notices;
                        resetPendingRequest();
                        notifyMixError(getCurrentPlayer().notices);
                    } else {
                        notifyMixError(failure.notices);
                        // A refused first play moves on to the next mix, tagged as a skip_mix
                        // play.
                        if (mPendingRequestVerb == RequestVerb.PLAY) {
                            resetPendingRequest();
                            mApp.getEventTracker().setPlayType("skip_mix");
                            playNextMix();
                        } else {
                            resetPendingRequest();
                        }
                    }
                } else {
                    resetPendingRequest();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Falls back to the app's string resource when the player carries no skip message of its own.
     */
    private String getSkipNotAllowedMessage(Player response) {
        if (response.skip_message == null) {
            return mContext.getString(R.string.skip_not_allowed_message);
        }
        return response.skip_message;
    }
}
