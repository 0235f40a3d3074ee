// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdDisplayContainer (not served):
// the player and the view an ad would be shown with.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {
    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
