/*
 * Dagger factory that asks MixLandingModule for the LoginHelperFactory used by social login and
 * fails with NullPointerException when the module returns null; create() wraps the module for a
 * component.
 */
package com.dorbevan.landing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() builds a new helper factory; the component caches it with DoubleCheck.
 */
public final class MixLandingModule_ProvideSocialLoginHelperFactoryFactory implements Factory<LoginHelperFactory> {
  private final MixLandingModule module;

  public MixLandingModule_ProvideSocialLoginHelperFactoryFactory(MixLandingModule module) {
    this.module = module;
  }

  @Override
  public LoginHelperFactory get() {
    // The module's method runs again on every get(); any sharing comes from how the component
    // wraps this factory.
    return Preconditions.checkNotNull(module.provideSocialLoginHelperFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginHelperFactory> create(MixLandingModule module) {
    return new MixLandingModule_ProvideSocialLoginHelperFactoryFactory(module);
  }
}
