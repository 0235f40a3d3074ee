/*
 * A Dagger members injector that fills ExploreMixListView's three @Inject fields from providers.
 * It sits in the view's package because the fields are package-private and are assigned directly.
 * injectMembers takes one value from each provider per call. It runs only after the view has been
 * constructed, so the view's init has already run by the time presenter is set.
 */
package com.dorbevan.explore.view;

import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExploreMixListView_MembersInjector implements MembersInjector<ExploreMixListView> {
  private final Provider<MixSetsController> mixSetsControllerProvider;

  private final Provider<PlaybackUIController> playbackUIControllerProvider;

  private final Provider<IExplorePresenter> presenterProvider;

  public ExploreMixListView_MembersInjector(Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PlaybackUIController> playbackUIControllerProvider,
      Provider<IExplorePresenter> presenterProvider) {
    this.mixSetsControllerProvider = mixSetsControllerProvider;
    this.playbackUIControllerProvider = playbackUIControllerProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory that gives the same result as the constructor.
   */
  public static MembersInjector<ExploreMixListView> create(
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PlaybackUIController> playbackUIControllerProvider,
      Provider<IExplorePresenter> presenterProvider) {
    return new ExploreMixListView_MembersInjector(mixSetsControllerProvider, playbackUIControllerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ExploreMixListView instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each get() returns a new or a shared instance depends on how the binding is scoped
    // in the component.
    instance.mixSetsController = mixSetsControllerProvider.get();
    instance.playbackUIController = playbackUIControllerProvider.get();
    instance.presenter = presenterProvider.get();
  }

  /**
   * These static helpers set a single field and skip the null check, so a null instance throws on
   * assignment.
   */
  public static void injectMixSetsController(ExploreMixListView instance,
      Provider<MixSetsController> mixSetsControllerProvider) {
    instance.mixSetsController = mixSetsControllerProvider.get();
  }

  public static void injectPlaybackUIController(ExploreMixListView instance,
      Provider<PlaybackUIController> playbackUIControllerProvider) {
    instance.playbackUIController = playbackUIControllerProvider.get();
  }

  public static void injectPresenter(ExploreMixListView instance,
      Provider<IExplorePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
