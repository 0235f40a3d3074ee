/*
 * Sharing-experiment contract extending IExperiment. It exposes a decider and typed accessors for
 * the regular and annoying variations.
 */
package com.dorbevan.experiments.sharing;

import com.dorbevan.framework.experiment.IExperiment;
import com.dorbevan.framework.experiment.decider.ApiResponseDecider;

public interface SharingExperiment extends IExperiment {
    ApiResponseDecider decider();

    RegularVariation regularVariation();
    AnnoyingVariation annoyingVariation();
}
