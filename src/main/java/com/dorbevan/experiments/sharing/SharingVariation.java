/*
 * Variation type whose implementations decide, given a Context, whether to show a share prompt.
 */
package com.dorbevan.experiments.sharing;

import android.content.Context;

import com.dorbevan.framework.experiment.Variation;

public interface SharingVariation extends Variation {
    boolean shouldPromptShare(Context context);
}
