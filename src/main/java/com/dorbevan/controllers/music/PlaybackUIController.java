package com.dorbevan.controllers.music;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;
import com.dorbevan.controllers.BaseDataController;
import com.dorbevan.helpers.SleepManager;
import com.dorbevan.manager.SleeperTimerController;

/**
 * Drives the entry point for the playbackManager from the UI context. Acts as a lot like the old
 * controllers but focuses mostly on the MediaManager controller and use cases
 * <p/>
 */
public class PlaybackUIController extends BaseDataController {

    /** Controller for transport */
    private MediaControllerCompat mMediaController;

    // @formatter:off
    private final MultilingualPlaybackManager mPlaybackManager;

    /**
     * playbackHalted marks a pause made by haltPlayback, and mWasPlaying records whether playback
     * was running at that moment.
     */
    private final SleepManager mSleepManager;
    private boolean mWasPlaying;

    private boolean playbackHalted = false;
    // @formatter:on


    private MediaControllerCallback mCallback = new MediaControllerCallback(mApp) {
        @Override
        public void onMixDataChanged(Mix mix) {
            super.onMixDataChanged(mix);
            if (mix != null && mSleepManager.isPauseAtEndOfMix(mix)) {
                sleep(true);
            }
        }
    };


    public PlaybackUIController(Context context) {
        super(context);

        mPlaybackManager = new MultilingualPlaybackManager(context);
        mCallback = new MediaControllerCallback(context) {
            @Override
            public void onMixDataChanged(Mix mix) {
                super.onMixDataChanged(mix);
                // When the sleep manager marks this mix for pausing at its end, playback sleeps
                // automatically with isAutoSleep true.
                if (mix != null && mSleepManager.isPauseAtEndOfMix(mix)) {
                    sleep(true);
                }
            }
        };

        // Assigned after the callback is built; the callback reads mSleepManager only when a mix
        // change is delivered.
        mSleepManager = new SleepManager(context, SleeperTimerController.getInstance(context));
    }

    /**
     * Make sure that the controller has been created. Due to bound services check MediaSession
     * readiness at any time
     */
    private void ensureMediaController() {
        // Created on first use and then reused. While the playback manager has no session, or
        // after a RemoteException, the field stays null and the next call retries.
        if (mMediaController == null && getCompatSessionToken() != null) {
            try {
                mMediaController = new MediaControllerCompat(mApp, getCompatSessionToken());
                mMediaController.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null while the playback manager has no session.
     */
    private MediaSessionCompat.Token getCompatSessionToken() {
        if (getPlaybackManager()
                     .getSession() != null) {
            return getPlaybackManager().getSession()
                                       .getSessionToken();
        } else {
            return null;
        }
    }

    /**
     * A callback passed in while no controller can be built is dropped, not queued.
     */
    public void addUpdateInterface(MediaControllerCompat.Callback updateInterface) {
        // Proxy support calls to platform implementation if necessary

        MediaControllerCompat compat = getMediaController();
        if (compat != null) {
            compat.registerCallback(updateInterface);
        }
    }

    public void removeUpdateInterface(MediaControllerCompat.Callback updateInterface) {
        // Proxy support calls to platform implementation if necessary

        MediaControllerCompat compat = getMediaController();
        if (compat != null) {
            compat.unregisterCallback(updateInterface);
        }
    }


    public MediaControllerCompat getMediaController() {
        ensureMediaController();
        return mMediaController;
    }

    @Override
    public void reset() {
        // NYI
    }

    @Override
    public void purge() {
        // NYI
    }


    /**
     * True for any state other than none or stopped, such as paused or buffering. Returns false
     * when no controller or state exists yet, and never creates the controller.
     */
    public boolean shouldShowControls() {
        if (mMediaController != null && mMediaController.getPlaybackState() != null) {
            int state = mMediaController.getPlaybackState().getState();
            return (state != PlaybackStateCompat.STATE_NONE) &&
                    (state != PlaybackStateCompat.STATE_STOPPED);
        }
        return false;
    }

    public void killPlaybackManager() {
        getPlaybackManager().kill();
    }

    public Track getCurrentTrack() {
        return getPlaybackManager().getCurrentTrack();
    }

    /**
     * Make sure that you interact with the playbackManager only after calling this
     */
    private void ensurePlaybackManager() {

    }

    MultilingualPlaybackManager getPlaybackManager() {
        ensurePlaybackManager();
        return mPlaybackManager;
    }

    public void playMix(Mix mixToPlay) {
        // A null mix is ignored. Clearing playbackHalted below stops an earlier ad halt from
        // resuming over the new mix.
        if (mixToPlay != null) {

            // By default, we should unblock the playback halt
            playbackHalted = false;

            if (shouldShowControls()) {
                mApp.getEventTracker()
                    .setPlayType("first_mix_start_click");
            } else {
                mApp.getEventTracker()
                    .setPlayType("mix_start_click");
            }

            getPlaybackManager().playMix(mixToPlay, true);
            mApp.getTracker()
                .playAMix();
            // Starts the service so it runs while the mix plays; the action only triggers the
            // service's mix check.
            Intent mServiceIntent = new Intent(mApp, MusicService.class);
            mServiceIntent.setAction(ServiceConstants.ACTION_PLAY_START);
            mApp.startService(mServiceIntent);
        }
    }


    public void playNextMix() {
        mApp.getEventTracker()
            .setPlayType("skip_mix");
        mApp.getTracker()
            .nextMix();
        getPlaybackManager().playNextMix();
    }


    public void sleep(boolean isAutoSleep) {
        mSleepManager.done();
        getPlaybackManager().sleep(isAutoSleep);
    }


    public Mix getCurrentMix() {
        return getPlaybackManager().mCurrentMix;
    }

    public void haltPlayback() {

        // Store for resume
        mWasPlaying = getPlaybackManager().isPlaying();

        // Will allow us to resume after playback
        playbackHalted = true;

        // On a second halt, playback is already paused, so mWasPlaying is overwritten with false
        // and resume will not restart.
        if (mWasPlaying) {
            getPlaybackManager().pause();
        }
    }

    /**
     * Resume the playback if it was halted by an ad event. This means that a user may have already
     * selected play and we will respect that.
     */
    public void resumePlayback() {

        // Does nothing unless haltPlayback ran since the last playMix or resume. Playback restarts
        // only if it was running then and audio focus still allows it, and the flag is cleared
        // either way.
        if (playbackHalted) {

            playbackHalted = false;

            if (mWasPlaying) {
                if (getPlaybackManager().audioFocusStateAllowsPlayback()) {
                    getPlaybackManager().resume();
                }
            }
        }
    }

    /**
     * To be used extremely sparingly (only accepted use case is in loading ads) and only when there
     * is no tracking being setup
     *
     * @return true if playback was halted while it was playing
     */
    public boolean playbackIsWaitingForAdLoad() {
        return playbackHalted && mWasPlaying;
    }

}
