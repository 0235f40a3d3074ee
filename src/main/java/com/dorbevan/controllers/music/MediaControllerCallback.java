/*
 * Reduces session updates to a single onMixDataChanged hook. STATE_STOPPED reports a null mix, and
 * the new_mix_event session event reports the mix held by the app's playback UI controller. The
 * hook is empty here, so only an override acts on these events.
 */
package com.dorbevan.controllers.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;

public class MediaControllerCallback extends MediaControllerCompat.Callback{

    private final Context mContext;

    public MediaControllerCallback(Context context) {
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        if (state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            onMixDataChanged(null);
        }
    }

    @Override
    public void onSessionEvent(String event, Bundle extras) {
        super.onSessionEvent(event, extras);
        // The cast holds because mContext is the application context taken in the constructor.
        DorbevanApp app = (DorbevanApp) mContext;
        if ("new_mix_event".equals(event)) {
            onMixDataChanged(app.getPlaybackUIController().getCurrentMix());
        }
    }

    /**
     * On mix data changed.
     *
     * @param currentMix the current mix
     */
    public void onMixDataChanged(Mix currentMix) {

    }
}
