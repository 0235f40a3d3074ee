/*
 * Supplies this friends controller on each get() by fetching the application from its provider and
 * calling provideFacebookFriendsController, which returns whatever the application's getter gives.
 * The application is fetched again on every call, and no controller is kept between calls.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.social.FacebookFriendsController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideFacebookFriendsControllerFactory implements Factory<FacebookFriendsController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideFacebookFriendsControllerFactory(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public FacebookFriendsController get() {
    FacebookFriendsController provided = module.provideFacebookFriendsController(appProvider.get());
    // A null from the getter becomes a NullPointerException here, so the controller has to exist
    // on the application before anything injects it.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FacebookFriendsController> create(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideFacebookFriendsControllerFactory(module, appProvider);
  }
}
