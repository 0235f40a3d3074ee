/*
 * Handlers for custom-namespace messages decoded by CastChannel, one for each method it
 * recognizes.
 */
package com.dorbevan.controllers.music.chromecast;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;

public abstract class OnCastMessageListener {
    public abstract void onDataReminder(Mix mix, Track track);

    public abstract void onDisconnectRequest();
}
