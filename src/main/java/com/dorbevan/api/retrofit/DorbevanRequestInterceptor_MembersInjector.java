/*
 * Copies four dependencies (application, user manager, event tracker and version manager) from
 * their providers into a DorbevanRequestInterceptor's fields. injectMembers fills all four in a
 * fixed order. Each static inject method sets one field from a provider it is given, and create()
 * only wraps the four providers.
 */
package com.dorbevan.api.retrofit;

import com.dorbevan.api.tracking.EventTracker;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.manager.UserManager;
import com.dorbevan.manager.VersionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injectable fields of an DorbevanRequestInterceptor built outside the graph; each
 * provider is asked once per injectMembers call.
 */
public final class DorbevanRequestInterceptor_MembersInjector implements MembersInjector<DorbevanRequestInterceptor> {
  private final Provider<DorbevanApp> applicationProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  private final Provider<VersionManager> versionManagerProvider;

  public DorbevanRequestInterceptor_MembersInjector(Provider<DorbevanApp> applicationProvider, Provider<UserManager> userManagerProvider, Provider<EventTracker> eventTrackerProvider, Provider<VersionManager> versionManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.userManagerProvider = userManagerProvider;
    this.eventTrackerProvider = eventTrackerProvider;
    this.versionManagerProvider = versionManagerProvider;
  }

  @Override
  public void injectMembers(DorbevanRequestInterceptor instance) {
    // A null target fails at once with a clear message, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly, so they must not be private; each get() runs once per call,
    // so whether instances are shared depends on the providers.
    instance.application = applicationProvider.get();
    instance.userManager = userManagerProvider.get();
    instance.eventTracker = eventTrackerProvider.get();
    instance.versionManager = versionManagerProvider.get();
  }

  public static MembersInjector<DorbevanRequestInterceptor> create(Provider<DorbevanApp> applicationProvider, Provider<UserManager> userManagerProvider, Provider<EventTracker> eventTrackerProvider, Provider<VersionManager> versionManagerProvider) {    return new DorbevanRequestInterceptor_MembersInjector(applicationProvider, userManagerProvider, eventTrackerProvider, versionManagerProvider);
  }

  /**
   * Unlike injectMembers, these single-field setters do not check instance for null, so a null
   * target throws at the field write.
   */
  public static void injectApplication(DorbevanRequestInterceptor instance, Provider<DorbevanApp> applicationProvider) {
    instance.application = applicationProvider.get();
  }

  public static void injectUserManager(DorbevanRequestInterceptor instance, Provider<UserManager> userManagerProvider) {
    instance.userManager = userManagerProvider.get();
  }

  public static void injectEventTracker(DorbevanRequestInterceptor instance, Provider<EventTracker> eventTrackerProvider) {
    instance.eventTracker = eventTrackerProvider.get();
  }

  public static void injectVersionManager(DorbevanRequestInterceptor instance, Provider<VersionManager> versionManagerProvider) {
    instance.versionManager = versionManagerProvider.get();
  }
}
