/*
 * Chooses the engine by platform level on each call: ExoMediaPlayerDelegate on API 16 (Jelly Bean)
 * and above, otherwise DefaultMediaPlayerDelegate.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;
import android.os.Build;

import timber.log.Timber;

public class MediaPlayerFactory implements IMediaPlayerFactory {
    @Override
    public IMediaPlayer createMediaPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Timber.d("Using ExoPlayer");
            return new ExoMediaPlayerDelegate(context);
        } else {
            Timber.d("Using MediaPlayer");
            return new DefaultMediaPlayerDelegate(context);
        }
    }
}
