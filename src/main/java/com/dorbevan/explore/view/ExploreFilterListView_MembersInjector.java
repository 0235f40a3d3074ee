/*
 * Sets the four injected fields of an ExploreFilterListView from providers fixed at construction.
 * injectMembers() fills all four in one call, while the static inject methods each set a single
 * field from a provider passed in. Whether a view gets shared or new objects depends only on the
 * providers handed to create().
 */
package com.dorbevan.explore.view;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills ExploreFilterListView's injected fields in declaration order; each injection takes a fresh
 * get from every provider.
 */
public final class ExploreFilterListView_MembersInjector implements MembersInjector<ExploreFilterListView> {
  private final Provider<DorbevanApp> appProvider;

  private final Provider<IExplorePresenter> presenterProvider;

  private final Provider<MixSetsController> mixSetsControllerProvider;

  private final Provider<PlaybackUIController> playbackUIControllerProvider;

  public ExploreFilterListView_MembersInjector(Provider<DorbevanApp> appProvider,
      Provider<IExplorePresenter> presenterProvider,
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PlaybackUIController> playbackUIControllerProvider) {
    this.appProvider = appProvider;
    this.presenterProvider = presenterProvider;
    this.mixSetsControllerProvider = mixSetsControllerProvider;
    this.playbackUIControllerProvider = playbackUIControllerProvider;
  }

  public static MembersInjector<ExploreFilterListView> create(Provider<DorbevanApp> appProvider,
      Provider<IExplorePresenter> presenterProvider,
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PlaybackUIController> playbackUIControllerProvider) {
    return new ExploreFilterListView_MembersInjector(
        appProvider, presenterProvider, mixSetsControllerProvider, playbackUIControllerProvider);
  }

  @Override
  public void injectMembers(ExploreFilterListView instance) {
    // The check runs before any get(), so a null view triggers no provider calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are called in this order (app, mix sets controller, presenter, playback
    // controller), not in the constructor's parameter order; if one throws, the fields before it
    // stay set and those after it are left untouched.
    instance.app = appProvider.get();
    instance.mixSetsController = mixSetsControllerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.playbackUIController = playbackUIControllerProvider.get();
  }

  /**
   * Unlike injectMembers(), the static setters do not check instance for null; a null instance
   * throws on the field write, after the provider has already been called.
   */
  public static void injectApp(ExploreFilterListView instance, Provider<DorbevanApp> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectMixSetsController(ExploreFilterListView instance,
      Provider<MixSetsController> mixSetsControllerProvider) {
    instance.mixSetsController = mixSetsControllerProvider.get();
  }

  public static void injectPresenter(ExploreFilterListView instance,
      Provider<IExplorePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectPlaybackUIController(ExploreFilterListView instance,
      Provider<PlaybackUIController> playbackUIControllerProvider) {
    instance.playbackUIController = playbackUIControllerProvider.get();
  }
}
