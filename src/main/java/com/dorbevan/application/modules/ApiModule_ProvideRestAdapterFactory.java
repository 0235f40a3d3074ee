/*
 * Builds a RestAdapter on each get() by pulling five dependencies from their providers and passing
 * them to provideRestAdapter in parameter order. The providers are stored at construction and only
 * asked when get() runs, so a dependency that fails to build shows up here and not when the
 * factory is created. The factory caches nothing, and every call builds a new adapter.
 */
package com.dorbevan.application.modules;

import com.dorbevan.api.retrofit.DorbevanRequestInterceptor;
import com.dorbevan.enums.Environment;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class ApiModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final ApiModule module;
  /**
   * There is one provider per parameter of provideRestAdapter, and each is held unchanged until
   * get() asks it for a value.
   */
  private final Provider<Environment.Configuration> configProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<RestAdapter.Log> logProvider;
  private final Provider<DorbevanRequestInterceptor> requestInterceptorProvider;

  public ApiModule_ProvideRestAdapterFactory(
      ApiModule module,
      Provider<Environment.Configuration> configProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<RestAdapter.Log> logProvider,
      Provider<DorbevanRequestInterceptor> requestInterceptorProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
  }

  @Override public RestAdapter get() {
    // Arguments are evaluated left to right, so config is fetched first and the request
    // interceptor last. If one provider throws, the ones after it are never called.
    RestAdapter provided = module.provideRestAdapter(configProvider.get(), okHttpClientProvider.get(), gsonProvider.get(), logProvider.get(), requestInterceptorProvider.get());
    // Builder output that is null is turned into a NullPointerException so consumers never receive
    // a null adapter.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Does the same as the constructor and takes the providers in the same order.
   */
  public static Factory<RestAdapter> create(
      ApiModule module,
      Provider<Environment.Configuration> configProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<RestAdapter.Log> logProvider,
      Provider<DorbevanRequestInterceptor> requestInterceptorProvider) {
    return new ApiModule_ProvideRestAdapterFactory(module, configProvider, okHttpClientProvider, gsonProvider, logProvider, requestInterceptorProvider);
  }
}
