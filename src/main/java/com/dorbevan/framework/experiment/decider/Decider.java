/*
 * Contract for choosing which variation of an experiment to load; the result is declared non-null.
 */
package com.dorbevan.framework.experiment.decider;

import android.support.annotation.NonNull;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;

/**
 * Decides which experiment variation to load.
 */
public interface Decider {
    @NonNull
    Variation decide(Experiment experiment);
}
