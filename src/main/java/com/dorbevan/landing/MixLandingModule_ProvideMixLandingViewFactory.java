/*
 * Dagger factory that asks MixLandingModule for a MixLandingView on each get() and fails with
 * NullPointerException when the module returns null; create() wraps the module for use by a
 * component.
 */
package com.dorbevan.landing;

import com.dorbevan.landing.view.MixLandingView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() builds a new view; the component caches it with DoubleCheck.
 */
public final class MixLandingModule_ProvideMixLandingViewFactory implements Factory<MixLandingView> {
  private final MixLandingModule module;

  public MixLandingModule_ProvideMixLandingViewFactory(MixLandingModule module) {
    this.module = module;
  }

  @Override
  public MixLandingView get() {
    // A null here stops injection at once instead of leaving a null view field.
    return Preconditions.checkNotNull(module.provideMixLandingView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MixLandingView> create(MixLandingModule module) {
    return new MixLandingModule_ProvideMixLandingViewFactory(module);
  }
}
