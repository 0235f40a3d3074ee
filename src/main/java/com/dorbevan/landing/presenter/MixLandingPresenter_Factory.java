/*
 * Supplies MixLandingPresenter instances for Dagger. Each get call builds a new presenter from the
 * Context the provider returns at that moment. It then runs the members injector on that presenter
 * before returning it.
 */
package com.dorbevan.landing.presenter;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MixLandingPresenter_Factory implements Factory<MixLandingPresenter> {
  private final MembersInjector<MixLandingPresenter> mixLandingPresenterMembersInjector;
  private final Provider<Context> contextProvider;

  public MixLandingPresenter_Factory(
      MembersInjector<MixLandingPresenter> mixLandingPresenterMembersInjector,
      Provider<Context> contextProvider) {
    this.mixLandingPresenterMembersInjector = mixLandingPresenterMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public MixLandingPresenter get() {
    // The constructor runs before member injection, so no injected field is set yet while the
    // constructor body runs.
    return MembersInjectors.injectMembers(
        mixLandingPresenterMembersInjector, new MixLandingPresenter(contextProvider.get()));
  }

  public static Factory<MixLandingPresenter> create(
      MembersInjector<MixLandingPresenter> mixLandingPresenterMembersInjector,
      Provider<Context> contextProvider) {
    return new MixLandingPresenter_Factory(mixLandingPresenterMembersInjector, contextProvider);
  }
}
