/*
 * Supplies a Variation on each get(). It resolves an Experiment and a Decider from their
 * providers, then calls provideVariation, which asks the experiment to load its variation through
 * the decider. The factory keeps no result, so each call runs the whole chain again.
 */
package com.dorbevan.application.modules;

import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Variation;
import com.dorbevan.framework.experiment.decider.Decider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiExperimentModule_ProvideVariationFactory implements Factory<Variation> {
  private final ApiExperimentModule module;
  private final Provider<Experiment> experimentProvider;
  private final Provider<Decider> deciderProvider;

  public ApiExperimentModule_ProvideVariationFactory(
      ApiExperimentModule module,
      Provider<Experiment> experimentProvider,
      Provider<Decider> deciderProvider) {
    this.module = module;
    this.experimentProvider = experimentProvider;
    this.deciderProvider = deciderProvider;
  }

  @Override public Variation get() {
    // Java evaluates arguments left to right, so the experiment provider is asked before the
    // decider provider, and if it throws, the decider is never requested.
    Variation provided = module.provideVariation(experimentProvider.get(), deciderProvider.get());
    if (provided == null) {
      // A null variation from the experiment makes injection fail at this point rather than
      // leaving a null in the consumer.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Variation> create(
      ApiExperimentModule module,
      Provider<Experiment> experimentProvider,
      Provider<Decider> deciderProvider) {
    return new ApiExperimentModule_ProvideVariationFactory(module, experimentProvider, deciderProvider);
  }
}
