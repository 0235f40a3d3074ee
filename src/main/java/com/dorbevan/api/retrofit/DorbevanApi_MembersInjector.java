/*
 * Dagger members injector for DorbevanApi: on each injection it takes one value from each provider
 * and writes it into the instance's fields.
 */
package com.dorbevan.api.retrofit;

import com.dorbevan.application.DorbevanApp;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * This assigns fields directly, so app and networkService in DorbevanApi must not be private.
 */
public final class DorbevanApi_MembersInjector implements MembersInjector<DorbevanApi> {
  private final Provider<DorbevanApp> appProvider;

  private final Provider<DorbeVanNetworkService> networkServiceProvider;

  public DorbevanApi_MembersInjector(Provider<DorbevanApp> appProvider,
      Provider<DorbeVanNetworkService> networkServiceProvider) {
    this.appProvider = appProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  public static MembersInjector<DorbevanApi> create(Provider<DorbevanApp> appProvider,
      Provider<DorbeVanNetworkService> networkServiceProvider) {
    return new DorbevanApi_MembersInjector(appProvider, networkServiceProvider);
  }

  @Override
  public void injectMembers(DorbevanApi instance) {
    // A null instance fails fast here with a clear message, instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both providers' get() run on every injection, so whether instances share app and
    // networkService depends on how those providers are scoped.
    instance.app = appProvider.get();
    instance.networkService = networkServiceProvider.get();
  }

  /**
   * These static helpers each set one field and skip the null check.
   */
  public static void injectApp(DorbevanApi instance, Provider<DorbevanApp> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectNetworkService(DorbevanApi instance,
      Provider<DorbeVanNetworkService> networkServiceProvider) {
    instance.networkService = networkServiceProvider.get();
  }
}
