/*
 * Fills the three injectable fields of a DorbevanApp from providers. The component creates one
 * instance through create with its own providers and calls injectMembers, which sets every field
 * in one pass. The static inject helpers set a single field from a provider the caller passes in,
 * ignoring the providers stored here.
 */
package com.dorbevan.application;

import com.dorbevan.api.tracking.EventTracker;
import com.dorbevan.manager.VersionManager;
import com.dorbevan.model.ApplicationData;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of an DorbevanApp from the three providers held here. Each provider is
 * queried once per injection, so whether instances are shared depends on how the component wrapped
 * each provider.
 */
public final class DorbevanApp_MembersInjector implements MembersInjector<DorbevanApp> {
  private final Provider<EventTracker> eventsTrackerProvider;
  private final Provider<ApplicationData> applicationDataProvider;
  private final Provider<VersionManager> versionManagerProvider;

  public DorbevanApp_MembersInjector(
      Provider<EventTracker> eventsTrackerProvider,
      Provider<ApplicationData> applicationDataProvider,
      Provider<VersionManager> versionManagerProvider) {
    this.eventsTrackerProvider = eventsTrackerProvider;
    this.applicationDataProvider = applicationDataProvider;
    this.versionManagerProvider = versionManagerProvider;
  }

  public static MembersInjector<DorbevanApp> create(
      Provider<EventTracker> eventsTrackerProvider,
      Provider<ApplicationData> applicationDataProvider,
      Provider<VersionManager> versionManagerProvider) {
    return new DorbevanApp_MembersInjector(
        eventsTrackerProvider, applicationDataProvider, versionManagerProvider);
  }

  @Override
  public void injectMembers(DorbevanApp instance) {
    // The null check runs before any provider is queried, so a null target fails without creating
    // any dependency.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in this order, so if a later provider throws, the fields already
    // assigned stay set on the instance.
    instance.eventsTracker = eventsTrackerProvider.get();
    instance.applicationData = applicationDataProvider.get();
    instance.versionManager = versionManagerProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers do not check for a null instance and take the provider as
   * an argument rather than using the stored one.
   */
  public static void injectEventsTracker(
      DorbevanApp instance, Provider<EventTracker> eventsTrackerProvider) {
    instance.eventsTracker = eventsTrackerProvider.get();
  }

  public static void injectApplicationData(
      DorbevanApp instance, Provider<ApplicationData> applicationDataProvider) {
    instance.applicationData = applicationDataProvider.get();
  }

  public static void injectVersionManager(
      DorbevanApp instance, Provider<VersionManager> versionManagerProvider) {
    instance.versionManager = versionManagerProvider.get();
  }
}
