/*
 * Fills ExploreMixSetListView's two controller fields. injectMembers first runs the supertype
 * injector, then assigns each field from its Provider. The constructor checks that every
 * dependency is non-null, but only when assertions are enabled. create is a static factory that
 * takes the same three arguments as the constructor.
 */
package com.dorbevan.explore.view;

import android.widget.FrameLayout;

import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExploreMixSetListView_MembersInjector implements MembersInjector<ExploreMixSetListView> {
  private final MembersInjector<FrameLayout> supertypeInjector;
  private final Provider<MixSetsController> mixSetsControllerProvider;
  private final Provider<PlaybackUIController> playbackUIControllerProvider;

  public ExploreMixSetListView_MembersInjector(
      MembersInjector<FrameLayout> supertypeInjector,
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PlaybackUIController> playbackUIControllerProvider) {  
    // These asserts run only when assertions are enabled. Without them, a null dependency is
    // stored and fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mixSetsControllerProvider != null;
    this.mixSetsControllerProvider = mixSetsControllerProvider;
    assert playbackUIControllerProvider != null;
    this.playbackUIControllerProvider = playbackUIControllerProvider;
  }

  @Override
  public void injectMembers(ExploreMixSetListView instance) {  
    // A null target fails here with a message, before the supertype injector or either provider is
    // called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The FrameLayout supertype is injected first, then this class's own fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so whether two views share a controller depends on what
    // the provider returns.
    instance.mixSetsController = mixSetsControllerProvider.get();
    instance.playbackUIController = playbackUIControllerProvider.get();
  }

  public static MembersInjector<ExploreMixSetListView> create(
      MembersInjector<FrameLayout> supertypeInjector,
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PlaybackUIController> playbackUIControllerProvider) {  
      return new ExploreMixSetListView_MembersInjector(
          supertypeInjector, mixSetsControllerProvider, playbackUIControllerProvider);
  }
}
