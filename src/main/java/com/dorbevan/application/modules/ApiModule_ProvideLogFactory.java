package com.dorbevan.application.modules;

import retrofit.RestAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for a new Retrofit log; the component caches it with DoubleCheck.
 */
public final class ApiModule_ProvideLogFactory implements Factory<RestAdapter.Log> {
  private final ApiModule module;

  public ApiModule_ProvideLogFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public RestAdapter.Log get() {
    return Preconditions.checkNotNull(module.provideLog(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestAdapter.Log> create(ApiModule module) {
    return new ApiModule_ProvideLogFactory(module);
  }
}
