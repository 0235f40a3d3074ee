/*
 * Dagger factory that turns SystemServiceModule.providePreferenceManager into a Provider, pulling
 * the Context from a separate provider.
 */
package com.dorbevan.application.modules;

import android.content.Context;

import com.dorbevan.manager.Preferences.PreferenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() fetches the context and builds a new PreferenceManager.
 */
public final class SystemServiceModule_ProvidePreferenceManagerFactory implements Factory<PreferenceManager> {
  private final SystemServiceModule module;

  private final Provider<Context> contextProvider;

  public SystemServiceModule_ProvidePreferenceManagerFactory(SystemServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceManager get() {
    // Each call resolves the context and receives a new PreferenceManager from the module, so
    // separate injections do not share one instance. A null result throws NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(module.providePreferenceManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferenceManager> create(SystemServiceModule module, Provider<Context> contextProvider) {
    return new SystemServiceModule_ProvidePreferenceManagerFactory(module, contextProvider);
  }
}
