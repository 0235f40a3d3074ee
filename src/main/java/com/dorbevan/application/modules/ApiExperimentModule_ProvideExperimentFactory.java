/*
 * Supplies an Experiment on each get() by taking the Class key from its provider and passing it to
 * provideExperiment, which looks the key up in Experiments.
 */
package com.dorbevan.application.modules;

import com.dorbevan.framework.experiment.Experiment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiExperimentModule_ProvideExperimentFactory implements Factory<Experiment> {
  private final ApiExperimentModule module;
  private final Provider<Class<?>> keyProvider;

  public ApiExperimentModule_ProvideExperimentFactory(ApiExperimentModule module, Provider<Class<?>> keyProvider) {
    this.module = module;
    this.keyProvider = keyProvider;
  }

  @Override public Experiment get() {
    Experiment provided = module.provideExperiment(keyProvider.get());
    // If the lookup yields null for the key, get() fails here with NullPointerException instead of
    // passing null on to the Variation binding.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Experiment> create(ApiExperimentModule module, Provider<Class<?>> keyProvider) {
    return new ApiExperimentModule_ProvideExperimentFactory(module, keyProvider);
  }
}
