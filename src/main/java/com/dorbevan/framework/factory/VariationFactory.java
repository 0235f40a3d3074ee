package com.dorbevan.framework.factory;

import com.dorbevan.framework.experiment.Variation;

/**
 * Factory to create variations.
 * Creates a specific variation object depending on the {@link com.dorbevan.framework.experiment.decider.Decider}'s output.
 */
public interface VariationFactory<T extends Variation> {

    /**
     * RandomDecider calls this to turn a randomly picked factory into the variation it returns.
     */
    T createVariation();
}
