/*
 * Creates an AudioFocusManager for Dagger in two steps. First the constructor receives the
 * focus-change listener from listenerProvider, then the members injector sets the audioManager
 * field. Until that second step the manager cannot request or abandon focus, because both calls
 * use audioManager.
 */
package com.dorbevan.controllers.music.playback.manager;

import android.media.AudioManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AudioFocusManager_Factory implements Factory<AudioFocusManager> {
  private final MembersInjector<AudioFocusManager> audioFocusManagerMembersInjector;

  private final Provider<AudioManager.OnAudioFocusChangeListener> listenerProvider;

  public AudioFocusManager_Factory(
      MembersInjector<AudioFocusManager> audioFocusManagerMembersInjector,
      Provider<AudioManager.OnAudioFocusChangeListener> listenerProvider) {
    this.audioFocusManagerMembersInjector = audioFocusManagerMembersInjector;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public AudioFocusManager get() {
    // Each get() builds a new manager and asks listenerProvider for a listener again, so two
    // managers share a listener only if that provider returns the same one.
    return MembersInjectors.injectMembers(
        audioFocusManagerMembersInjector, new AudioFocusManager(listenerProvider.get()));
  }

  public static Factory<AudioFocusManager> create(
      MembersInjector<AudioFocusManager> audioFocusManagerMembersInjector,
      Provider<AudioManager.OnAudioFocusChangeListener> listenerProvider) {
    return new AudioFocusManager_Factory(audioFocusManagerMembersInjector, listenerProvider);
  }
}
