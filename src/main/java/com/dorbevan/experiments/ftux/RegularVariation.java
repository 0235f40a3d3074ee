/*
 * Onboarding-experiment variation keyed "regular". Its createIntent opens the intent from
 * oldOnboardingIntent, and onLoad does nothing, so choosing it only changes which onboarding
 * screen opens.
 */
package com.dorbevan.experiments.ftux;

import android.content.Context;
import android.content.Intent;

import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;

public class RegularVariation implements Variation, IntentFactory {
    /**
     * This is the key the experiment's key map uses to find this variation's factory.
     */
    public static final java.lang.String KEY = "regular";

    @Override
    public void onLoad() {

    }

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public Intent createIntent(Context context) {
        return DorbevanIntentFactory.oldOnboardingIntent(context);
    }
}
