/*
 * Sharing variation keyed "share". It asks for a share prompt only while a stored boolean
 * preference reads false. It reads that preference afresh on each call through a new
 * PreferenceManager built from the given context.
 */
package com.dorbevan.experiments.sharing;

import android.content.Context;

import com.dorbevan.manager.Preferences.PreferenceManager;

public class AnnoyingVariation implements SharingVariation {

    public static final java.lang.String KEY = "share";

    @Override
    public void onLoad() {

    }

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public boolean shouldPromptShare(Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        // preference key given as a string resource id
        boolean hasAskedToShare = preferenceManager.getBooleanPreference(2131230975);

        // The value is negated, so the prompt keeps being requested until that preference reads
        // true; nothing in this class sets it.
        return !hasAskedToShare;
    }
}
