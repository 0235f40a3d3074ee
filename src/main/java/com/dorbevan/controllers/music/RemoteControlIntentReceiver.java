/*
 * Turns media-button broadcasts into transport commands on the app's shared media controller,
 * acting on key-down events only. Play/pause toggles according to the current state; play, pause
 * and next map directly; any other key is ignored.
 */
package com.dorbevan.controllers.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.dorbevan.application.DorbevanApp;

public class RemoteControlIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The application supplies the same PlaybackUIController that MusicService uses, so both
        // drive one media session.
        DorbevanApp dorbevanApp = ((DorbevanApp) context.getApplicationContext());
        String intentAction = intent.getAction();

        if (android.content.Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = (KeyEvent) intent.getExtras()
                                              .get(Intent.EXTRA_KEY_EVENT);
            // A missing event or a key-up returns early, so each press acts once.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                // Stop is deliberately ignored, as are keys not listed, such as previous.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Do nothing
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    // Only an exact STATE_PLAYING sends pause; every other state, including paused
                    // or buffering, sends play.
                    if (dorbevanApp.getPlaybackUIController()
                                   .getMediaController()
                                   .getPlaybackState()
                                   .getState() == PlaybackStateCompat.STATE_PLAYING) {
                        dorbevanApp.getPlaybackUIController()
                                   .getMediaController()
                                   .getTransportControls()
                                   .pause();
                    } else {
                        dorbevanApp.getPlaybackUIController()
                                   .getMediaController()
                                   .getTransportControls()
                                   .play();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    dorbevanApp.getPlaybackUIController()
                               .getMediaController()
                               .getTransportControls()
                               .play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    dorbevanApp.getPlaybackUIController()
                               .getMediaController()
                               .getTransportControls()
                               .pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    dorbevanApp.getPlaybackUIController()
                               .getMediaController()
                               .getTransportControls()
                               .skipToNext();
                    break;
            }
        }

    }
}
