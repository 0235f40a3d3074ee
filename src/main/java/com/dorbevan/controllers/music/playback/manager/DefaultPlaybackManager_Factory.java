/*
 * Builds each playback manager by calling its no-argument constructor and then filling its @Inject
 * fields through the given members injector. create wraps an injector in a new factory.
 */
package com.dorbevan.controllers.music.playback.manager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class DefaultPlaybackManager_Factory implements Factory<DefaultPlaybackManager> {
  private final MembersInjector<DefaultPlaybackManager> defaultPlaybackManagerMembersInjector;

  public DefaultPlaybackManager_Factory(
      MembersInjector<DefaultPlaybackManager> defaultPlaybackManagerMembersInjector) {
    this.defaultPlaybackManagerMembersInjector = defaultPlaybackManagerMembersInjector;
  }

  @Override
  public DefaultPlaybackManager get() {
    // Each call returns a new, fully injected instance.
    return MembersInjectors.injectMembers(
        defaultPlaybackManagerMembersInjector, new DefaultPlaybackManager());
  }

  public static Factory<DefaultPlaybackManager> create(
      MembersInjector<DefaultPlaybackManager> defaultPlaybackManagerMembersInjector) {
    return new DefaultPlaybackManager_Factory(defaultPlaybackManagerMembersInjector);
  }
}
