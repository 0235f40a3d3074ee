/*
 * Supplies this friends controller by fetching the application from its provider on each get() and
 * calling provideGooglePlusFriendsController, which returns the application's own instance. The
 * factory stores only the module and the provider, and it keeps no controller between calls.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.social.GooglePlusFriendsController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControllersModule_ProvideGooglePlusFriendsControllerFactory implements Factory<GooglePlusFriendsController> {
  private final ControllersModule module;
  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideGooglePlusFriendsControllerFactory(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override public GooglePlusFriendsController get() {
    GooglePlusFriendsController provided = module.provideGooglePlusFriendsController(appProvider.get());
    // A null controller makes get() throw NullPointerException, so the application must have built
    // this controller before it is injected anywhere.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GooglePlusFriendsController> create(
      ControllersModule module,
      Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideGooglePlusFriendsControllerFactory(module, appProvider);
  }
}
