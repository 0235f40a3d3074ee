/*
 * Sharing variation keyed "regular" whose shouldPromptShare returns true on every call, ignoring
 * the context; onLoad does nothing.
 */
package com.dorbevan.experiments.sharing;

import android.content.Context;

public class RegularVariation implements SharingVariation {

    public static final java.lang.String KEY = "regular";

    @Override
    public void onLoad() {

    }

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public boolean shouldPromptShare(Context context) {
        return true;
    }
}
