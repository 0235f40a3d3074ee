/*
 * Supplies this events controller on each get() by fetching the application from its provider and
 * calling provideKahunaEventsController, which returns whatever the application's getter gives.
 * The factory keeps no result between calls, so repeated injections read the getter again.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.KahunaEventsController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideKahunaEventsControllerFactory implements Factory<KahunaEventsController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideKahunaEventsControllerFactory(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public KahunaEventsController get() {
    KahunaEventsController provided = module.provideKahunaEventsController(appProvider.get());
    // If the getter returns null, get() throws NullPointerException at once instead of passing
    // null on to the injected consumer.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<KahunaEventsController> create(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideKahunaEventsControllerFactory(module, appProvider);
  }
}
