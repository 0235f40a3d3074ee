/*
 * Callbacks a mix set screen offers its parts: ad visibility and targeting, player clearing and
 * playback, current and entry mix ids, and scrolling to a mix.
 */
package com.dorbevan.ui.activities;

import com.dorbevan.commons.model.Mix;

import java.util.HashMap;

public interface MixSetActivityInterface {

    void onAdCanBeShown();
    void onAdMustBeHidden();

    void clearPlayer();

    void startPlayback(Mix mix);

    int getCurrentMixId();

    void scrollIfAble(String userSlug, int mixId, boolean smooth);

    int getEntryMixId();

    void setAdTargetingParamsForVisibleMix(HashMap<String, String> extendedTargetingParams);
}
