/*
 * Binds the experiment pieces for injection. A Decider comes from ApiResponseDecider's shared
 * instance for the given context, and an Experiment is looked up in Experiments by a Class key. A
 * Variation is made by asking that experiment to load itself through the decider, so the key and
 * the decider together decide the Variation injected.
 */
package com.dorbevan.application.modules;

import android.content.Context;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Experiments;
import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.framework.experiment.decider.ApiResponseDecider;
import com.dorbevan.framework.experiment.decider.Decider;

import dagger.Module;
import dagger.Provides;

@Module
public class ApiExperimentModule {
    @Provides Decider provideDecider(Context context){
        return ApiResponseDecider.getInstance(context);
    }

    @Provides Experiment provideExperiment(Class<?> key){
        return Experiments.get(key);
    }

    @Provides Variation provideVariation(Experiment experiment, Decider decider){
        return experiment.loadVariation(decider);
    }
}
