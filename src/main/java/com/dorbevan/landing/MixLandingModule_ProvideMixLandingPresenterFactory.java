/*
 * Dagger factory that turns a concrete MixLandingPresenter into the IMixLandingPresenter that
 * consumers ask for, by passing it through the module's provide method. The presenter comes from
 * the provider given at construction, so whether it is new or shared depends on how that provider
 * is scoped.
 */
package com.dorbevan.landing;

import com.dorbevan.landing.presenter.IMixLandingPresenter;
import com.dorbevan.landing.presenter.MixLandingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() takes a presenter from the provider and hands it back as the interface.
 */
public final class MixLandingModule_ProvideMixLandingPresenterFactory implements Factory<IMixLandingPresenter> {
  private final MixLandingModule module;

  private final Provider<MixLandingPresenter> mixLandingPresenterProvider;

  public MixLandingModule_ProvideMixLandingPresenterFactory(MixLandingModule module, Provider<MixLandingPresenter> mixLandingPresenterProvider) {
    this.module = module;
    this.mixLandingPresenterProvider = mixLandingPresenterProvider;
  }

  @Override
  public IMixLandingPresenter get() {
    // The provider is called first, then the module's method receives its result; a null return
    // from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideMixLandingPresenter(mixLandingPresenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IMixLandingPresenter> create(MixLandingModule module, Provider<MixLandingPresenter> mixLandingPresenterProvider) {
    return new MixLandingModule_ProvideMixLandingPresenterFactory(module, mixLandingPresenterProvider);
  }
}
