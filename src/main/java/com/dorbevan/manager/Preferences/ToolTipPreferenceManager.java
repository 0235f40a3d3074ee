/*
 * Persists per-tooltip flags and counters under caller-supplied keys in the parent's store, so one
 * manager serves any number of hooks. Every write uses commit, which saves before returning.
 */
package com.dorbevan.manager.Preferences;

import android.content.Context;

public class ToolTipPreferenceManager extends PreferenceManager {

    public static final String SHARED_PREFERENCE_TUTORIAL_INITIALIZED = "SHARED_PREFERENCE_TUTORIAL_INITIALIZED";
    public static final String SHARED_PREFERENCE_TUTORIAL_ENABLED = "SHARED_PREFERENCE_TUTORIAL_ENABLED";

    public ToolTipPreferenceManager(Context context) {
        super(context);
    }

    public void setHook(String key, boolean shown) {
        sharedPreferences.edit()
                .putBoolean(key, shown)
                .commit();
    }

    public void setHookCount(String key, int count) {
        sharedPreferences.edit()
                .putInt(key, count)
                .commit();
    }

    /**
     * A count reads as 0 for a key that was never written.
     */
    public int getHookCount(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public boolean getHook(String key) {
        // An unseen key reads as true, so a hook counts as not yet shown until setHook stores
        // false; the two-argument form takes another default.
        return sharedPreferences.getBoolean(key, true);
    }

    public boolean getHook(String key, boolean defaultVal) {
        return sharedPreferences.getBoolean(key, defaultVal);
    }

    public void removeHook(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

}
