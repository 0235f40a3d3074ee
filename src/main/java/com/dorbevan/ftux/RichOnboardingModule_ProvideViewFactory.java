/*
 * Exposes RichOnboardingModule.provideView() as a Factory, refusing a null view.
 */
package com.dorbevan.ftux;

import com.dorbevan.ftux.view.RichOnboardingView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() builds a new view; the component caches it with DoubleCheck.
 */
public final class RichOnboardingModule_ProvideViewFactory implements Factory<RichOnboardingView> {
  private final RichOnboardingModule module;

  public RichOnboardingModule_ProvideViewFactory(RichOnboardingModule module) {
    this.module = module;
  }

  @Override
  public RichOnboardingView get() {
    // Takes no inputs, so the view depends only on the module instance passed to create().
    return Preconditions.checkNotNull(module.provideView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RichOnboardingView> create(RichOnboardingModule module) {
    return new RichOnboardingModule_ProvideViewFactory(module);
  }
}
