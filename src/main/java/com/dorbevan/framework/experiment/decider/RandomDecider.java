/*
 * Returns the experiment's loaded variation, or else builds one from a randomly chosen variation
 * factory. The new variation is not stored here, so repeated calls with nothing loaded may return
 * different variations.
 */
package com.dorbevan.framework.experiment.decider;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.framework.factory.VariationFactory;

import java.util.List;
import java.util.Random;

/**
 * Decides which experiment variation to load, randomly selecting among available variations, in case it's not already set
 */
public class RandomDecider implements Decider {
    private static RandomDecider _instance;
    /**
     * Shared by all calls; the chosen index is uniform over the factory list.
     */
    private static final Random sRandom = new Random();

    private RandomDecider(Context context){}

    public static RandomDecider getInstance(Context context){
        if(_instance==null){
            _instance = new RandomDecider(context);
        }
        return _instance;
    }

    @NonNull
    @Override
    public Variation decide(Experiment experiment) {



        Variation variation = experiment.getLoadedVariation();

        if(variation==null){
            List<VariationFactory> variationFactories = experiment.getVariations();
            // nextInt(size) yields 0 to size-1, so with three factories each has a one-in-three
            // chance; the list must not be empty, as nextInt(0) throws IllegalArgumentException.
            variation = variationFactories.get(sRandom.nextInt(variationFactories.size())).createVariation();
        }

        return variation;
    }
}
