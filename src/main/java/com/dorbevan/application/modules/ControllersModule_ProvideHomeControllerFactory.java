/*
 * Supplies the HomeController by taking the application from its provider and calling
 * provideHomeController, which returns the application's home controller unchanged. Nothing is
 * cached, so every get() asks the application again.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.HomeController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideHomeControllerFactory implements Factory<HomeController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideHomeControllerFactory(ControllersModule module, Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public HomeController get() {
    HomeController provided = module.provideHomeController(appProvider.get());
    if (provided == null) {
      // A null home controller is rejected here with NullPointerException, so injection fails
      // loudly rather than leaving the consumer with null.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HomeController> create(ControllersModule module, Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideHomeControllerFactory(module, appProvider);
  }
}
