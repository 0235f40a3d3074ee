/*
 * Builds the onboarding presenter by passing a Context from the given provider to
 * RichOnboardingModule.providePresenter(), with a null check on the result.
 */
package com.dorbevan.ftux;

import android.content.Context;

import com.dorbevan.ftux.presenter.IRichOnboardingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() fetches the context and builds a new presenter; the component caches it with
 * DoubleCheck.
 */
public final class RichOnboardingModule_ProvidePresenterFactory implements Factory<IRichOnboardingPresenter> {
  private final RichOnboardingModule module;

  private final Provider<Context> contextProvider;

  public RichOnboardingModule_ProvidePresenterFactory(RichOnboardingModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IRichOnboardingPresenter get() {
    // The Context provider is called first on every get(); if it throws, the module is never
    // reached. A null presenter from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.providePresenter(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IRichOnboardingPresenter> create(RichOnboardingModule module, Provider<Context> contextProvider) {
    return new RichOnboardingModule_ProvidePresenterFactory(module, contextProvider);
  }
}
