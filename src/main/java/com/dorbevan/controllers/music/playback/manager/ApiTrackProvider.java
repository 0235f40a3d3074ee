/*
 * Implements TrackProvider by forwarding each call to DorbevanApi with the mix's id and the play
 * token. Resume and pause are sent with no callback. Next and skip pass an E8Callback that turns
 * the outcome into exactly one call on the caller's Callback: onTrackAcquired with the response's
 * set, or onErrorAcquiringTrack. The api field must already be injected before any of these
 * methods run.
 */
package com.dorbevan.controllers.music.playback.manager;

import android.support.annotation.NonNull;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.MusicPlayerResponse;
import com.dorbevan.controllers.music.playback.TrackProvider;

import javax.inject.Inject;

/**
 * Fetches tracks through DorbevanApi. api is set by field injection after construction, so it is
 * still null inside the constructor.
 */
public class ApiTrackProvider  implements TrackProvider {

    @Inject
    DorbevanApi api;


    @Inject
    ApiTrackProvider() {}


    @Override
    public void resumeTrack(@NonNull Mix mix, @NonNull String playToken) {
        // Only mix.id and the token reach the API; the rest of the Mix is not sent, and no result
        // or failure is reported back.
        api.resumeTrack(mix.id, playToken);
    }

    @Override
    public void pauseTrack(@NonNull Mix mix, @NonNull String playToken) {
        api.pauseTrack(mix.id, playToken);
    }

    @Override
    public void acquireNextTrack(@NonNull Mix mix,
                                 @NonNull String playToken,
                                 @NonNull String trackId,
                                 final Callback trackCallback) {
        api.nextTrack(mix.id, playToken, trackId, new E8Callback<MusicPlayerResponse>() {
            @Override
            public void success(MusicPlayerResponse musicPlayerResponse, int i) {
                // A success with a null response or a null set is reported through
                // onErrorAcquiringTrack.
                if (musicPlayerResponse != null && musicPlayerResponse.set != null) {
                    trackCallback.onTrackAcquired(musicPlayerResponse.set);
                } else {
                    trackCallback.onErrorAcquiringTrack();
                }
            }

            @Override
            public boolean hardFailure(int i) {
                trackCallback.onErrorAcquiringTrack();
                // Every failure path ends in the same onErrorAcquiringTrack, so a caller cannot
                // tell a hard failure from a soft one or from a success with no set; both handlers
                // return true, and what that value means is decided by E8Callback.
                return true;
            }

            @Override
            public boolean softFailure(MusicPlayerResponse musicPlayerResponse, int i) {
                trackCallback.onErrorAcquiringTrack();
                return true;
            }
        });
    }

    /**
     * Same handling as acquireNextTrack but through api.skipTrack, so a success whose response or
     * set is null still ends in onErrorAcquiringTrack, and each request triggers exactly one
     * callback.
     */
    @Override
    public void skipCurrentTrack(@NonNull Mix mix, @NonNull String playToken, @NonNull String trackId, final Callback trackCallback) {
        api.skipTrack(mix.id, playToken, trackId, new E8Callback<MusicPlayerResponse>() {
            @Override
            public void success(MusicPlayerResponse musicPlayerResponse, int i) {
                if (musicPlayerResponse != null && musicPlayerResponse.set != null) {
                    trackCallback.onTrackAcquired(musicPlayerResponse.set);
                } else {
                    trackCallback.onErrorAcquiringTrack();
                }
            }

            @Override
            public boolean hardFailure(int i) {
                trackCallback.onErrorAcquiringTrack();
                return true;
            }

            @Override
            public boolean softFailure(MusicPlayerResponse musicPlayerResponse, int i) {
                trackCallback.onErrorAcquiringTrack();
                return true;
            }
        });
    }
}
