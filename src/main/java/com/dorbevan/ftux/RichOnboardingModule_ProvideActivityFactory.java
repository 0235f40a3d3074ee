/*
 * Exposes RichOnboardingModule.provideActivity() as a Factory, refusing a null activity.
 */
package com.dorbevan.ftux;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the activity held by the module; scoping comes from the DoubleCheck wrapper.
 */
public final class RichOnboardingModule_ProvideActivityFactory implements Factory<Activity> {
  private final RichOnboardingModule module;

  public RichOnboardingModule_ProvideActivityFactory(RichOnboardingModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    // If provideActivity() returns null, this throws NullPointerException at the first get()
    // instead of handing null to a dependent.
    return Preconditions.checkNotNull(module.provideActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Activity> create(RichOnboardingModule module) {
    return new RichOnboardingModule_ProvideActivityFactory(module);
  }
}
