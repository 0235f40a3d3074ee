/*
 * Contract for the onboarding experiment: a decider accessor plus typed accessors for each of its
 * two variations.
 */
package com.dorbevan.experiments.ftux;

import com.dorbevan.framework.experiment.decider.ApiResponseDecider;

public interface RichOnboardingExperiment {
    ApiResponseDecider decider();

    RegularVariation regularVariation();
    RichVariation richVariation();
}
