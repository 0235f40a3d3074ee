/*
 * Fills the api field of an ApiTrackProvider by calling apiProvider.get() on each injection.
 */
package com.dorbevan.controllers.music.playback.manager;

import com.dorbevan.api.retrofit.DorbevanApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiTrackProvider_MembersInjector implements MembersInjector<ApiTrackProvider> {
  private final Provider<DorbevanApi> apiProvider;

  public ApiTrackProvider_MembersInjector(Provider<DorbevanApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<ApiTrackProvider> create(Provider<DorbevanApi> apiProvider) {
    return new ApiTrackProvider_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(ApiTrackProvider instance) {
    // A null instance fails at once with a NullPointerException that names the problem, before any
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.api = apiProvider.get();
  }

  /**
   * The static form writes the same field without that check, so a null instance fails only at the
   * assignment.
   */
  public static void injectApi(
      ApiTrackProvider instance, Provider<DorbevanApi> apiProvider) {
    instance.api = apiProvider.get();
  }
}
