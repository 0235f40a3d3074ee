/*
 * Each get() asks the provider for the app and constructs a new EventTracker; create() only wraps
 * that provider.
 */
package com.dorbevan.api.tracking;

import com.dorbevan.application.DorbevanApp;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventTracker_Factory implements Factory<EventTracker> {
  private final Provider<DorbevanApp> appProvider;

  public EventTracker_Factory(Provider<DorbevanApp> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public EventTracker get() {
    return new EventTracker(appProvider.get());
  }

  public static Factory<EventTracker> create(Provider<DorbevanApp> appProvider) {    return new EventTracker_Factory(appProvider);
  }
}
