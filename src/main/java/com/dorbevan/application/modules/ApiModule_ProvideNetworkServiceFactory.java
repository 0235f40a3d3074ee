/*
 * Supplies the network service by taking a RestAdapter from its provider and passing it to
 * provideNetworkService, which asks the adapter to create the service interface. The factory keeps
 * no result itself, so each get() call asks the adapter to create the service again.
 */
package com.dorbevan.application.modules;

import com.dorbevan.api.retrofit.DorbeVanNetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class ApiModule_ProvideNetworkServiceFactory implements Factory<DorbeVanNetworkService> {
  private final ApiModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public ApiModule_ProvideNetworkServiceFactory(ApiModule module, Provider<RestAdapter> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override public DorbeVanNetworkService get() {
    DorbeVanNetworkService provided = module.provideNetworkService(restAdapterProvider.get());
    // If the adapter returns null, this throws NullPointerException instead of passing null on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DorbeVanNetworkService> create(ApiModule module, Provider<RestAdapter> restAdapterProvider) {
    return new ApiModule_ProvideNetworkServiceFactory(module, restAdapterProvider);
  }
}
