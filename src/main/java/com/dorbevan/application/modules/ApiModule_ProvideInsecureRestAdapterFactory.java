/*
 * A Dagger factory that supplies a retrofit RestAdapter by calling
 * ApiModule.provideInsecureRestAdapter. It keeps the module and four providers, for the HTTP
 * client, Gson, log and request interceptor. When get is called it pulls one value from each
 * provider and passes them on to the module.
 */
package com.dorbevan.application.modules;

import dagger.internal.Factory;

public final class ApiModule_ProvideInsecureRestAdapterFactory implements Factory<retrofit.RestAdapter> {
  private final com.dorbevan.application.modules.ApiModule module;
  private final javax.inject.Provider<com.squareup.okhttp.OkHttpClient> okHttpClientProvider;
  private final javax.inject.Provider<com.google.gson.Gson> gsonProvider;
  private final javax.inject.Provider<retrofit.RestAdapter.Log> logProvider;
  private final javax.inject.Provider<retrofit.RequestInterceptor> requestInterceptorProvider;

  public ApiModule_ProvideInsecureRestAdapterFactory(com.dorbevan.application.modules.ApiModule module, javax.inject.Provider<com.squareup.okhttp.OkHttpClient> okHttpClientProvider, javax.inject.Provider<com.google.gson.Gson> gsonProvider, javax.inject.Provider<retrofit.RestAdapter.Log> logProvider, javax.inject.Provider<retrofit.RequestInterceptor> requestInterceptorProvider) {
    // These null checks only run when Java assertions are enabled. Otherwise a null argument is
    // stored and fails later, inside get.
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert logProvider != null;
    this.logProvider = logProvider;
    assert requestInterceptorProvider != null;
    this.requestInterceptorProvider = requestInterceptorProvider;
  }

  /**
   * Nothing is cached here. Every call asks all four providers again and builds a new adapter
   * through the module, so any reuse depends on how those providers are scoped.
   */
  @Override public retrofit.RestAdapter get() {
    retrofit.RestAdapter provided = module.provideInsecureRestAdapter(okHttpClientProvider.get(), gsonProvider.get(), logProvider.get(), requestInterceptorProvider.get());
    // Turns a null from the module into an immediate NullPointerException, so a missing adapter is
    // never passed to the code that injects it.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that the component uses in place of the constructor. It takes the same five
   * arguments in the same order.
   */
  public static Factory<retrofit.RestAdapter> create(com.dorbevan.application.modules.ApiModule module, javax.inject.Provider<com.squareup.okhttp.OkHttpClient> okHttpClientProvider, javax.inject.Provider<com.google.gson.Gson> gsonProvider, javax.inject.Provider<retrofit.RestAdapter.Log> logProvider, javax.inject.Provider<retrofit.RequestInterceptor> requestInterceptorProvider) {
    return new ApiModule_ProvideInsecureRestAdapterFactory(module, okHttpClientProvider, gsonProvider, logProvider, requestInterceptorProvider);
  }
}
