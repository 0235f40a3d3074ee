/*
 * Supplies the AdsController on each get() by taking the application from its provider and calling
 * provideAdsController, which returns the application's own ads controller. Nothing is stored
 * between calls.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.ads.AdsController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideAdsControllerFactory implements Factory<AdsController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideAdsControllerFactory(ControllersModule module, Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public AdsController get() {
    AdsController provided = module.provideAdsController(appProvider.get());
    // A null controller from the application triggers NullPointerException here, so injection
    // fails at once instead of leaving a null field behind.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AdsController> create(ControllersModule module, Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideAdsControllerFactory(module, appProvider);
  }
}
