/*
 * Supplies the CastController by taking the application from its provider on every get() and
 * handing it to provideCastController, which forwards to the application's getter. The factory
 * holds only the module and the provider.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.CastController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideCastControllerFactory implements Factory<CastController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideCastControllerFactory(ControllersModule module, Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public CastController get() {
    CastController provided = module.provideCastController(appProvider.get());
    // If the application has no cast controller to return, get() throws NullPointerException
    // rather than passing null to the consumer.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CastController> create(ControllersModule module, Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideCastControllerFactory(module, appProvider);
  }
}
