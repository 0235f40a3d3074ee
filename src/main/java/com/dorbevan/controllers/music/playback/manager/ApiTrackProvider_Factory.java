/*
 * Builds ApiTrackProvider instances for Dagger. Each get() calls the no-argument constructor and
 * then runs the members injector on the new object, so api is set before the instance is returned.
 * create() only wraps the injector, and no instance is cached between calls.
 */
package com.dorbevan.controllers.music.playback.manager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ApiTrackProvider_Factory implements Factory<ApiTrackProvider> {
  private final MembersInjector<ApiTrackProvider> apiTrackProviderMembersInjector;

  public ApiTrackProvider_Factory(MembersInjector<ApiTrackProvider> apiTrackProviderMembersInjector) {
    this.apiTrackProviderMembersInjector = apiTrackProviderMembersInjector;
  }

  @Override
  public ApiTrackProvider get() {
    return MembersInjectors.injectMembers(
        apiTrackProviderMembersInjector, new ApiTrackProvider());
  }

  public static Factory<ApiTrackProvider> create(
      MembersInjector<ApiTrackProvider> apiTrackProviderMembersInjector) {
    return new ApiTrackProvider_Factory(apiTrackProviderMembersInjector);
  }
}
