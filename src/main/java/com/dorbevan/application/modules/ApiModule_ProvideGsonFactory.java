/*
 * Dagger factory that turns ApiModule.provideGson into a Provider of Gson, pulling the Context it
 * needs from a separate provider.
 */
package com.dorbevan.application.modules;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() fetches the context and builds a new Gson; the component caches it with DoubleCheck.
 */
public final class ApiModule_ProvideGsonFactory implements Factory<Gson> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  public ApiModule_ProvideGsonFactory(ApiModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Gson get() {
    // The context provider is resolved before provideGson runs. A null result throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(module.provideGson(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(ApiModule module, Provider<Context> contextProvider) {
    return new ApiModule_ProvideGsonFactory(module, contextProvider);
  }
}
