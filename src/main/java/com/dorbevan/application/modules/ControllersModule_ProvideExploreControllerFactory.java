/*
 * Supplies the ExploreController by asking its provider for the application and passing it to
 * provideExploreController, which returns the application's explore controller. Each get() repeats
 * both steps, since this factory caches nothing.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.ExploreController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideExploreControllerFactory implements Factory<ExploreController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideExploreControllerFactory(ControllersModule module, Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public ExploreController get() {
    ExploreController provided = module.provideExploreController(appProvider.get());
    // A null result is rejected with NullPointerException, so anything injecting this controller
    // either gets a real instance or fails at injection time.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ExploreController> create(ControllersModule module, Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideExploreControllerFactory(module, appProvider);
  }
}
