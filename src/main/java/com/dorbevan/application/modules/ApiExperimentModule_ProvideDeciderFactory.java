/*
 * Supplies a Decider on each get() by taking the application Context from its provider and passing
 * it to the module's provideDecider, which returns ApiResponseDecider's instance for that context.
 */
package com.dorbevan.application.modules;

import android.content.Context;

import com.dorbevan.framework.experiment.decider.Decider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiExperimentModule_ProvideDeciderFactory implements Factory<Decider> {
  private final ApiExperimentModule module;
  private final Provider<Context> contextProvider;

  public ApiExperimentModule_ProvideDeciderFactory(ApiExperimentModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override public Decider get() {
    Decider provided = module.provideDecider(contextProvider.get());
    if (provided == null) {
      // A null from the module becomes an immediate NullPointerException, so this factory never
      // hands a null Decider to anything that injects one.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Decider> create(ApiExperimentModule module, Provider<Context> contextProvider) {
    return new ApiExperimentModule_ProvideDeciderFactory(module, contextProvider);
  }
}
