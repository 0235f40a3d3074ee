/*
 * Builds the application-wide object graph. Builder collects the two modules: AppModule is
 * required, and ApiModule defaults to a new instance. The constructor runs initialize, which wires
 * every provider in dependency order. Providers wrapped in DoubleCheck cache their first result
 * for the component's lifetime. The others produce a fresh object on each get, although those
 * objects can still share cached dependencies. The AppComponent methods only delegate to these
 * providers.
 */
package com.dorbevan.application.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevan.api.retrofit.DorbeVanNetworkService;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.retrofit.DorbevanApi_Factory;
import com.dorbevan.api.retrofit.DorbevanApi_MembersInjector;
import com.dorbevan.api.retrofit.DorbevanRequestInterceptor;
import com.dorbevan.api.retrofit.DorbevanRequestInterceptor_Factory;
import com.dorbevan.api.retrofit.DorbevanRequestInterceptor_MembersInjector;
import com.dorbevan.api.tracking.EventTracker;
import com.dorbevan.api.tracking.EventTracker_Factory;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.DorbevanApp_MembersInjector;
import com.dorbevan.application.modules.ApiModule;
import com.dorbevan.application.modules.ApiModule_ProvideGsonFactory;
import com.dorbevan.application.modules.ApiModule_ProvideLogFactory;
import com.dorbevan.application.modules.ApiModule_ProvideNetworkServiceFactory;
import com.dorbevan.application.modules.ApiModule_ProvideOkHttpClientFactory;
import com.dorbevan.application.modules.ApiModule_ProvideRestAdapterFactory;
import com.dorbevan.application.modules.AppModule;
import com.dorbevan.application.modules.AppModule_ProvideAppContextFactory;
import com.dorbevan.application.modules.AppModule_ProvideApplicationFactory;
import com.dorbevan.application.modules.AppModule_ProvideConfigurationFactory;
import com.dorbevan.application.modules.AppModule_ProvideSharedPreferencesFactory;
import com.dorbevan.database.UsersSQLManager;
import com.dorbevan.database.UsersSQLManager_Factory;
import com.dorbevan.enums.Environment;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.manager.Preferences.PreferenceManager_Factory;
import com.dorbevan.manager.UserManager;
import com.dorbevan.manager.UserManager_Factory;
import com.dorbevan.manager.UserManager_MembersInjector;
import com.dorbevan.manager.VersionManager;
import com.dorbevan.manager.VersionManager_Factory;
import com.dorbevan.model.ApplicationData;
import com.dorbevan.model.ApplicationData_Factory;
import com.dorbevan.model.ApplicationData_MembersInjector;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class DaggerAppComponent implements AppComponent {
  /**
   * DoubleCheck-wrapped, so the event tracker, ApplicationData, UserManager, request interceptor
   * and DorbevanApi all receive the same DorbevanApp.
   */
  private Provider<DorbevanApp> provideApplicationProvider;

  /**
   * Unscoped, so DorbevanApp and each request interceptor get separate EventTracker instances
   * built on the shared application.
   */
  private Provider<EventTracker> eventTrackerProvider;

  private MembersInjector<ApplicationData> applicationDataMembersInjector;

  private Provider<ApplicationData> applicationDataProvider;

  private Provider<Context> provideAppContextProvider;

  private Provider<VersionManager> versionManagerProvider;

  private MembersInjector<DorbevanApp> dorbevanAppMembersInjector;

  private Provider<Environment.Configuration> provideConfigurationProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<RestAdapter.Log> provideLogProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<PreferenceManager> preferenceManagerProvider;

  private MembersInjector<UserManager> userManagerMembersInjector;

  private Provider<UsersSQLManager> usersSQLManagerProvider;

  private Provider<UserManager> userManagerProvider;

  private MembersInjector<DorbevanRequestInterceptor> dorbevanRequestInterceptorMembersInjector;

  private Provider<DorbevanRequestInterceptor> dorbevanRequestInterceptorProvider;

  private Provider<RestAdapter> provideRestAdapterProvider;

  private Provider<DorbeVanNetworkService> provideNetworkServiceProvider;

  private MembersInjector<DorbevanApi> dorbevanApiMembersInjector;

  private Provider<DorbevanApi> dorbevanApiProvider;

  /**
   * Only reachable through Builder.build, which guarantees that appModule and apiModule are
   * non-null before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is passed by reference into later factories, so the order matters. A factory
   * created before its dependency is assigned would be handed a still-null field.
   */
  private void initialize(final Builder builder) {

    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    this.eventTrackerProvider = EventTracker_Factory.create(provideApplicationProvider);

    this.applicationDataMembersInjector =
        ApplicationData_MembersInjector.create(provideApplicationProvider);

    // Unscoped, so each inject(DorbevanApp) call produces a fresh ApplicationData.
    this.applicationDataProvider = ApplicationData_Factory.create(applicationDataMembersInjector);

    this.provideAppContextProvider =
        DoubleCheck.provider(AppModule_ProvideAppContextFactory.create(builder.appModule));

    // Unscoped, so DorbevanApp and the interceptor each get their own VersionManager, while both
    // use the one cached context.
    this.versionManagerProvider = VersionManager_Factory.create(provideAppContextProvider);

    // Used by inject. It combines the unscoped tracker, data and version providers defined just
    // above.
    this.dorbevanAppMembersInjector =
        DorbevanApp_MembersInjector.create(
            eventTrackerProvider, applicationDataProvider, versionManagerProvider);

    this.provideConfigurationProvider =
        DoubleCheck.provider(AppModule_ProvideConfigurationFactory.create(builder.appModule));

    this.provideOkHttpClientProvider =
        DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create(builder.apiModule));

    this.provideGsonProvider =
        DoubleCheck.provider(
            ApiModule_ProvideGsonFactory.create(builder.apiModule, provideAppContextProvider));

    this.provideLogProvider =
        DoubleCheck.provider(ApiModule_ProvideLogFactory.create(builder.apiModule));

    // No members are injected into UsersSQLManager, and a new one is created for each UserManager
    // that is built.
    this.usersSQLManagerProvider =
        UsersSQLManager_Factory.create(MembersInjectors.noOp(), provideAppContextProvider);

    // Cached, and it must follow provideAppContextProvider because the factory takes the context
    // provider.
    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(
            AppModule_ProvideSharedPreferencesFactory.create(
                builder.appModule, provideAppContextProvider));

    this.preferenceManagerProvider =
        PreferenceManager_Factory.create(
            provideAppContextProvider, provideSharedPreferencesProvider);

    this.userManagerMembersInjector =
        UserManager_MembersInjector.create(
            provideApplicationProvider, usersSQLManagerProvider, preferenceManagerProvider);

    // Unscoped, so each DorbevanRequestInterceptor injection gets its own UserManager, while the
    // Application and SharedPreferences behind it are shared.
    this.userManagerProvider = UserManager_Factory.create(userManagerMembersInjector);

    this.dorbevanRequestInterceptorMembersInjector =
        DorbevanRequestInterceptor_MembersInjector.create(
            provideApplicationProvider,
            userManagerProvider,
            eventTrackerProvider,
            versionManagerProvider);

    this.dorbevanRequestInterceptorProvider =
        DorbevanRequestInterceptor_Factory.create(dorbevanRequestInterceptorMembersInjector);

    // Cached, so every network-service lookup reuses one adapter. Configuration, OkHttp client,
    // Gson and log are also single instances.
    this.provideRestAdapterProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRestAdapterFactory.create(
                builder.apiModule,
                provideConfigurationProvider,
                provideOkHttpClientProvider,
                provideGsonProvider,
                provideLogProvider,
                dorbevanRequestInterceptorProvider));

    // Cached on top of the cached adapter, so networkService() and every DorbevanApi see the same
    // service object.
    this.provideNetworkServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideNetworkServiceFactory.create(
                builder.apiModule, provideRestAdapterProvider));

    this.dorbevanApiMembersInjector =
        DorbevanApi_MembersInjector.create(provideApplicationProvider, provideNetworkServiceProvider);

    // A new DorbevanApi is built on every api() call, but all of them share the cached network
    // service.
    this.dorbevanApiProvider = DorbevanApi_Factory.create(dorbevanApiMembersInjector);
  }

  /**
   * Each call gives the app new EventTracker, ApplicationData and VersionManager instances.
   * Calling it twice on the same app replaces all three fields.
   */
  @Override
  public void inject(DorbevanApp app) {

    dorbevanAppMembersInjector.injectMembers(app);
  }

  @Override
  public Context context() {
    return provideAppContextProvider.get();
  }

  @Override
  public DorbevanApp application() {
    return provideApplicationProvider.get();
  }

  @Override
  public DorbevanApi api() {
    // Returns a new DorbevanApi on each call, as the comment above the provider's assignment
    // notes.
    return dorbevanApiProvider.get();
  }

  @Override
  public DorbeVanNetworkService networkService() {
    return provideNetworkServiceProvider.get();
  }

  /**
   * Collects the modules. Each setter returns the builder itself, so calls can be chained before
   * build.
   */
  public static final class Builder {
    private AppModule appModule;

    private ApiModule apiModule;

    private Builder() {
    }

    public AppComponent build() {
      // AppModule has no fallback. For example, builder().build() with no modules set throws
      // IllegalStateException naming AppModule. If only appModule is set, a default ApiModule is
      // created instead.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with a NullPointerException, rather than being treated as
      // unset and failing later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
