/*
 * Connects the share-after-like experiment to the Experiment base class. The constructor sets the
 * inherited key "android_share_after_like_experiment" and two lookup maps, one by variation class
 * and one by key string. Both maps refer to the same two lazily built factories. The typed
 * accessors use those factories as well, so every path returns one shared object per variation.
 * Regular is the default both by class and by key.
 */
package com.dorbevan.experiments.sharing;

import android.content.Context;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.framework.experiment.decider.ApiResponseDecider;
import com.dorbevan.framework.factory.VariationFactory;

import java.util.HashMap;
import java.util.Map;

public class SharingExperimentImpl extends Experiment implements SharingExperiment {

    /**
     * Each factory creates its variation on the first createVariation call and returns that cached
     * object afterwards.
     */
    private VariationFactory<RegularVariation> regularVariationFactory = new VariationFactory<RegularVariation>() {


        private RegularVariation _instance = null;

        @Override
        public RegularVariation createVariation(){
            if(_instance == null){
                _instance = new RegularVariation();
            }
            return _instance;
        }
    };
    private VariationFactory<AnnoyingVariation> annoyingVariationFactory = new VariationFactory<AnnoyingVariation>() {

        private AnnoyingVariation _instance = null;

        @Override
        public AnnoyingVariation createVariation() {
            if(_instance == null){
                _instance = new AnnoyingVariation();
            }
            return _instance;
        }
    };

    public SharingExperimentImpl(Context context){
            super(context);

        // These assignments follow super(context) because the factory fields are only initialized
        // after the super constructor returns. The helper methods read those fields, so calling
        // them earlier would store null factories.
        key = key();
        variationTypeMap = variationTypeMap();
        variationKeyMap = variationKeyMap();
    }

    private String key(){
        return "android_share_after_like_experiment";
    }

    /**
     * Maps each variation class to its factory, letting a class-based lookup reach the same
     * instance as the typed accessor.
     */
    private Map<Class<? extends Variation>,VariationFactory> variationTypeMap(){
        Map<Class<? extends Variation>,VariationFactory> variations =  new HashMap<>();
        variations.put(RegularVariation.class,regularVariationFactory);
        variations.put(AnnoyingVariation.class, annoyingVariationFactory);
        return variations;
    }

    /**
     * The keys are the KEY constants, "regular" and "share", which each variation's key() also
     * returns. A key read back from a variation therefore finds its own factory.
     */
    private Map<String,VariationFactory> variationKeyMap(){

        Map<String,VariationFactory> variations =  new HashMap<>();
        variations.put(RegularVariation.KEY,regularVariationFactory);
        variations.put(AnnoyingVariation.KEY, annoyingVariationFactory);
        return variations;
    }

    @Override
    public Class<? extends Variation> getDefaultVariationClass() {
        return RegularVariation.class;
    }

    @Override
    public String getDefaultVariationKey() {
        return RegularVariation.KEY;
    }

    /**
     * Delegates to ApiResponseDecider.getInstance with the context held by the base class.
     */
    @Override
    public ApiResponseDecider decider() {
        return ApiResponseDecider.getInstance(getContext());
    }

    @Override
    public RegularVariation regularVariation() {
        return regularVariationFactory.createVariation();
    }

    @Override
    public AnnoyingVariation annoyingVariation() {
        // Returns the annoying variation object held by the factory, building it on the first
        // call.
        return annoyingVariationFactory.createVariation();
    }
}
