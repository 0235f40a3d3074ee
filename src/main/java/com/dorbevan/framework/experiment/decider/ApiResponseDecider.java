/*
 * Picks an experiment's variation from the experiment-to-variation pairs held in the app's remote
 * settings. The first decide call copies those pairs into a map read from the application object,
 * and later calls reuse that map. A variation already loaded on the experiment wins, then the
 * mapped key; the experiment's default covers every other case, including the excluded marker.
 */
package com.dorbevan.framework.experiment.decider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ExperimentVariation;
import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.model.ApplicationData;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Decides which experiment variation to load, depending on the Variation included in the ApiResponse (attached to the ApplicationRemoteSettings)
 */
public class ApiResponseDecider implements Decider {
    /**
     * Variation key that sends an experiment to its default variation instead of a named one.
     */
    public static final String EXCLUDED = "excluded";

    private static ApiResponseDecider _instance;

    private final Context appContext;
    /**
     * Maps experiment key to variation key; filled by ensureMap, where a later duplicate
     * experiment overwrites an earlier one.
     */
    private final Map<String, String> experimentMap;

    private ApiResponseDecider(Context context){
        this.appContext=context.getApplicationContext();
        experimentMap = new HashMap<>();
    }

    /**
     * Keeps the first instance; the context passed on later calls is ignored.
     */
    public static ApiResponseDecider getInstance(Context context){
        if(_instance==null){
            _instance = new ApiResponseDecider(context);
        }
        return _instance;
    }


    @NonNull
    @Override
    public Variation decide(Experiment experiment) {
        ensureMap();

        Variation variation = experiment.getLoadedVariation();

        // The map is consulted only when no variation is already loaded on the experiment.
        if(variation==null && experimentMap.keySet().contains(experiment.getKey())){
            String variationKey = experimentMap.get(experiment.getKey());
            if(variationKey!=null && !variationKey.equals(EXCLUDED)){
                variation = experiment.getVariation(variationKey);
            }
        }

        if(variation==null){
            Timber.d("Couldn't find the specified experiment or variation, loading the default");
            variation = experiment.getDefaultVariation();
        }

        return variation;

    }

    private void ensureMap(){
        // Refills only while the map is empty, so if the settings hold no usable pairs the lookup
        // is retried on each decide call.
        if(experimentMap.isEmpty()){
            // The cast requires the application context to be an DorbevanApp.
            ApplicationData appData = ((DorbevanApp)appContext).getAppData();
            if(appData!=null && appData.getApplicationRemoteSettings()!=null && appData.getApplicationRemoteSettings().experiment_variations!=null){
                for (ExperimentVariation experimentVariation : appData.getApplicationRemoteSettings().experiment_variations) {
                    // Entries with a null or empty experiment name are skipped; a null variation
                    // is still stored and later falls through to the default.
                    if(!TextUtils.isEmpty(experimentVariation.experiment)){
                        experimentMap.put(experimentVariation.experiment, experimentVariation.variation);
                    }
                }
            }
        }
    }


}
