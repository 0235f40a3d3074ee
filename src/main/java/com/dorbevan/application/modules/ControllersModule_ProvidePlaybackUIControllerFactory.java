/*
 * Dagger factory that supplies the PlaybackUIController by passing the app from its provider to
 * ControllersModule.providePlaybackUIController.
 */
package com.dorbevan.application.modules;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.music.PlaybackUIController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Resolves the app on every get() and asks it for the PlaybackUIController; this factory holds no
 * controller itself.
 */
public final class ControllersModule_ProvidePlaybackUIControllerFactory implements Factory<PlaybackUIController> {
  private final ControllersModule module;

  private final Provider<DorbevanApp> appProvider;

  public ControllersModule_ProvidePlaybackUIControllerFactory(ControllersModule module, Provider<DorbevanApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public PlaybackUIController get() {
    // The app provider is resolved on each call and the module picks the controller from it, so
    // the identity of the instance depends on the module and the app. A null controller throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(module.providePlaybackUIController(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaybackUIController> create(ControllersModule module, Provider<DorbevanApp> appProvider) {
    return new ControllersModule_ProvidePlaybackUIControllerFactory(module, appProvider);
  }
}
