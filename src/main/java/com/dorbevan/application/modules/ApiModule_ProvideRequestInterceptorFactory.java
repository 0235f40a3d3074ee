/*
 * A Dagger factory that supplies a retrofit RequestInterceptor by calling
 * ApiModule.provideRequestInterceptor. It keeps the module and providers for the application, user
 * manager, event tracker and version manager. On get it resolves all four and passes them to the
 * module. The secure and insecure RestAdapter factories take a RequestInterceptor provider, which
 * is where such an interceptor can end up.
 */
package com.dorbevan.application.modules;

import dagger.internal.Factory;

public final class ApiModule_ProvideRequestInterceptorFactory implements Factory<retrofit.RequestInterceptor> {
  private final com.dorbevan.application.modules.ApiModule module;
  private final javax.inject.Provider<com.dorbevan.application.DorbevanApp> applicationProvider;
  private final javax.inject.Provider<com.dorbevan.manager.UserManager> userManagerProvider;
  private final javax.inject.Provider<com.dorbevan.api.tracking.EventTracker> eventTrackerProvider;
  private final javax.inject.Provider<com.dorbevan.manager.VersionManager> versionManagerProvider;

  public ApiModule_ProvideRequestInterceptorFactory(com.dorbevan.application.modules.ApiModule module, javax.inject.Provider<com.dorbevan.application.DorbevanApp> applicationProvider, javax.inject.Provider<com.dorbevan.manager.UserManager> userManagerProvider, javax.inject.Provider<com.dorbevan.api.tracking.EventTracker> eventTrackerProvider, javax.inject.Provider<com.dorbevan.manager.VersionManager> versionManagerProvider) {
    // Each argument is checked only when Java assertions are enabled. Otherwise a null is stored
    // and only fails when get calls it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert eventTrackerProvider != null;
    this.eventTrackerProvider = eventTrackerProvider;
    assert versionManagerProvider != null;
    this.versionManagerProvider = versionManagerProvider;
  }

  /**
   * All four providers are resolved on every call, in the order of the module method's parameters.
   * Nothing is cached, so each call can build a new interceptor.
   */
  @Override public retrofit.RequestInterceptor get() {
    retrofit.RequestInterceptor provided = module.provideRequestInterceptor(applicationProvider.get(), userManagerProvider.get(), eventTrackerProvider.get(), versionManagerProvider.get());
    // A null interceptor from the module fails here at once, not later when a request runs.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Same arguments and order as the constructor.
   */
  public static Factory<retrofit.RequestInterceptor> create(com.dorbevan.application.modules.ApiModule module, javax.inject.Provider<com.dorbevan.application.DorbevanApp> applicationProvider, javax.inject.Provider<com.dorbevan.manager.UserManager> userManagerProvider, javax.inject.Provider<com.dorbevan.api.tracking.EventTracker> eventTrackerProvider, javax.inject.Provider<com.dorbevan.manager.VersionManager> versionManagerProvider) {
    return new ApiModule_ProvideRequestInterceptorFactory(module, applicationProvider, userManagerProvider, eventTrackerProvider, versionManagerProvider);
  }
}
