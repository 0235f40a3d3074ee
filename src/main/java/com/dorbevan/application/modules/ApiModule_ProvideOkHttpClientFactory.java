/*
 * Dagger factory that exposes ApiModule.provideOkHttpClient as a Provider of OkHttpClient.
 */
package com.dorbevan.application.modules;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() builds a new client; the component caches it with DoubleCheck.
 */
public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // A null client from the module throws NullPointerException here with the message below,
    // instead of being handed on.
    return Preconditions.checkNotNull(module.provideOkHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(ApiModule module) {
    return new ApiModule_ProvideOkHttpClientFactory(module);
  }
}
