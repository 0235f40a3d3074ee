/*
 * Fills a TrackReporter's app and api fields from two stored providers. It does this either
 * together through injectMembers or one field at a time through the static inject methods, which
 * take their provider as an argument instead of using the stored ones.
 */
package com.dorbevan.controllers.music.playback.manager;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackReporter_MembersInjector implements MembersInjector<TrackReporter> {
  private final Provider<DorbevanApp> appProvider;
  private final Provider<DorbevanApi> apiProvider;

  public TrackReporter_MembersInjector(Provider<DorbevanApp> appProvider, Provider<DorbevanApi> apiProvider) {  
    this.appProvider = appProvider;  
    this.apiProvider = apiProvider;  
  }

  public static MembersInjector<TrackReporter> create(Provider<DorbevanApp> appProvider, Provider<DorbevanApi> apiProvider) {  
      return new TrackReporter_MembersInjector(appProvider, apiProvider);
  }

  @Override
  public void injectMembers(TrackReporter instance) {
    // A null instance is rejected before either provider is queried. The static setters below have
    // no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.api = apiProvider.get();
  }

  public static void injectApp(TrackReporter instance, Provider<DorbevanApp> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(TrackReporter instance, Provider<DorbevanApi> apiProvider) {
    instance.api = apiProvider.get();
  }
}
