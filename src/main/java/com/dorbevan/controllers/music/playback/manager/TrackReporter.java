/*
 * Records a track play by flagging the track, sending the mix, smart-set, token and track ids to
 * the API, and notifying the app tracker.
 */
package com.dorbevan.controllers.music.playback.manager;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;

import javax.inject.Inject;

public class TrackReporter {

    @Inject DorbevanApp app;

    @Inject DorbevanApi api;

    @Inject TrackReporter() {

    }

    /** Reports the track play to the API and the tracker. */
    public void reportTrack(final Track track, Mix playingMix, String userToken) {
        // The flag is set before the API call, so it stays true even if the call or the tracker
        // throws.
        track.reported = true;
        api.reportTrack(playingMix.id, playingMix.smartSetId, userToken, track.id);
        app.getTracker().reportTrackPlay();
    }
}
