/*
 * Dagger factory that supplies the MixSetsController by passing the app from its provider to
 * ControllersModule.provideMixSetsController.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.MixSetsController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Resolves the app on every get() and asks it for the MixSetsController; this factory holds no
 * controller itself.
 */
public final class ControllersModule_ProvideMixSetsControllerFactory implements Factory<MixSetsController> {
  private final ControllersModule module;

  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvideMixSetsControllerFactory(ControllersModule module, Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public MixSetsController get() {
    // The app is resolved first and then handed to the module. Whether each call yields the same
    // controller is decided by the module and the app. A null controller throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(module.provideMixSetsController(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MixSetsController> create(ControllersModule module, Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvideMixSetsControllerFactory(module, appProvider);
  }
}
