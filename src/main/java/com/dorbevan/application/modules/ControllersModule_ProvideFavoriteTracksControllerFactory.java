/*
 * Supplies the FavoriteTracksController by taking the application from its provider and passing it
 * to provideFavoriteTracksController, which forwards to the application's getter. Both steps run
 * on every get(), so each caller sees the controller the application holds at that moment.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.FavoriteTracksController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideFavoriteTracksControllerFactory implements Factory<FavoriteTracksController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideFavoriteTracksControllerFactory(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public FavoriteTracksController get() {
    FavoriteTracksController provided = module.provideFavoriteTracksController(appProvider.get());
    // If the application returns null, get() throws NullPointerException instead of handing null
    // to the injected field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FavoriteTracksController> create(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideFavoriteTracksControllerFactory(module, appProvider);
  }
}
