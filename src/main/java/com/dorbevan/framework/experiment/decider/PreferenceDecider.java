/*
 * Picks an experiment's variation from the default shared preferences, where the experiment key
 * maps to a variation key. It ignores any variation already loaded on the experiment and reads the
 * preferences on each call.
 */
package com.dorbevan.framework.experiment.decider;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;

import timber.log.Timber;

/**
 * Decides which experiment variation to load, depending on the values in the default Shared preferences
 */
public class PreferenceDecider implements Decider {
    private static PreferenceDecider _instance;

    private final Context appContext;

    private PreferenceDecider(Context context){
        this.appContext=context.getApplicationContext();
    }

    /**
     * Keeps the first instance; the context passed on later calls is ignored.
     */
    public static PreferenceDecider getInstance(Context context){
        if(_instance==null){
            _instance = new PreferenceDecider(context);
        }
        return _instance;
    }

    @NonNull
    @Override
    public Variation decide(final Experiment experiment) {

        final String defaultKey=experiment.getDefaultVariationKey();
        // With no stored value the default key is used, so a missing entry resolves straight to
        // the default variation.
        final String variationKey = PreferenceManager.getDefaultSharedPreferences(appContext).getString(experiment.getKey(),defaultKey);
        Variation variation = experiment.getVariation(variationKey);

        // A stored key that names no variation also ends up here.
        if(variation==null){
            Timber.d("Couldn't find the specified experiment or variation, loading the default");
            variation = experiment.getDefaultVariation();
        }

        return variation;
    }
}
