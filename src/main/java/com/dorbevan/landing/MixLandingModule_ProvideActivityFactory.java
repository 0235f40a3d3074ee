/*
 * Dagger factory that returns the Activity held by a MixLandingModule and fails with
 * NullPointerException if the module returns null; create() is the static entry point a component
 * uses to get one.
 */
package com.dorbevan.landing;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the activity held by the module; scoping comes from the DoubleCheck wrapper.
 */
public final class MixLandingModule_ProvideActivityFactory implements Factory<Activity> {
  private final MixLandingModule module;

  public MixLandingModule_ProvideActivityFactory(MixLandingModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    // The module's method runs again on every get().
    return Preconditions.checkNotNull(module.provideActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Activity> create(MixLandingModule module) {
    return new MixLandingModule_ProvideActivityFactory(module);
  }
}
