/*
 * Lets GenericMediaPlayer obtain a player engine without naming a concrete class.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;

public interface IMediaPlayerFactory {
    public IMediaPlayer createMediaPlayer(Context context);
}
