/*
 * Sets the audioManager field of an AudioFocusManager from a Provider; the factory runs this right
 * after the constructor.
 */
package com.dorbevan.controllers.music.playback.manager;

import android.media.AudioManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioFocusManager_MembersInjector implements MembersInjector<AudioFocusManager> {
  private final Provider<AudioManager> audioManagerProvider;

  public AudioFocusManager_MembersInjector(Provider<AudioManager> audioManagerProvider) {
    this.audioManagerProvider = audioManagerProvider;
  }

  public static MembersInjector<AudioFocusManager> create(
      Provider<AudioManager> audioManagerProvider) {
    return new AudioFocusManager_MembersInjector(audioManagerProvider);
  }

  @Override
  public void injectMembers(AudioFocusManager instance) {
    // Null instances are rejected with a descriptive NullPointerException before any field is
    // written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.audioManager = audioManagerProvider.get();
  }

  /**
   * The static variant writes the field directly, skipping the null check and calling
   * audioManagerProvider.get() on every use.
   */
  public static void injectAudioManager(
      AudioFocusManager instance, Provider<AudioManager> audioManagerProvider) {
    instance.audioManager = audioManagerProvider.get();
  }
}
