/*
 * Connects the onboarding experiment to the Experiment base class. The constructor fills the
 * inherited key and two lookup maps: one keyed by variation class and one keyed by key string.
 * Both maps point at the same two lazily built factories. The typed accessors go through those
 * factories too, so a map lookup and an accessor return the same variation object. Regular is
 * reported as the default both by class and by key.
 */
package com.dorbevan.experiments.ftux;

import android.content.Context;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.framework.experiment.decider.ApiResponseDecider;
import com.dorbevan.framework.factory.VariationFactory;

import java.util.HashMap;
import java.util.Map;

public class RichOnboardingExperimentImpl extends Experiment implements RichOnboardingExperiment {

    /**
     * Each factory builds its variation on the first createVariation call and then returns that
     * cached object on every later call.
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
    private VariationFactory<RichVariation> richVariationFactory = new VariationFactory<RichVariation>() {

        private RichVariation _instance = null;

        @Override
        public RichVariation createVariation() {
            if(_instance == null){
                _instance = new RichVariation();
            }
            return _instance;
        }
    };

    public RichOnboardingExperimentImpl(Context context){
            super(context);

        // These assignments sit in the constructor body because the factory field initializers
        // only run after super(context) returns. If these maps were built during the super call,
        // they would hold null factories.
        key = key();
        variationTypeMap = variationTypeMap();
        variationKeyMap = variationKeyMap();
    }

    private String key(){
        return "rich_onboarding";
    }

    /**
     * Maps each variation class to its factory, so a class-based lookup reaches the same cached
     * instance as the typed accessor.
     */
    private Map<Class<? extends Variation>,VariationFactory> variationTypeMap(){
        Map<Class<? extends Variation>,VariationFactory> variations =  new HashMap<>();
        variations.put(RegularVariation.class,regularVariationFactory);
        variations.put(RichVariation.class, richVariationFactory);
        return variations;
    }

    /**
     * The keys "regular" and "rich" come from the KEY constants that each variation's key() also
     * returns, so a key read back from a variation finds its own factory.
     */
    private Map<String,VariationFactory> variationKeyMap(){

        Map<String,VariationFactory> variations =  new HashMap<>();
        variations.put(RegularVariation.KEY,regularVariationFactory);
        variations.put(RichVariation.KEY, richVariationFactory);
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
        // Returns the regular variation object held by the factory, creating it on the first call.
        return regularVariationFactory.createVariation();
    }

    @Override
    public RichVariation richVariation() {
        return richVariationFactory.createVariation();
    }
}
