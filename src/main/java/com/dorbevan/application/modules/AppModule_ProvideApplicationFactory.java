/*
 * Dagger factory that exposes AppModule.provideApplication as a Provider of the DorbevanApp
 * instance held by the module.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the application held by the module; scoping comes from the DoubleCheck wrapper.
 */
public final class AppModule_ProvideApplicationFactory implements Factory<DorbevanApp> {
  private final AppModule module;

  public AppModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DorbevanApp get() {
    // If the module holds no application, the first get throws NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(module.provideApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DorbevanApp> create(AppModule module) {
    return new AppModule_ProvideApplicationFactory(module);
  }
}
