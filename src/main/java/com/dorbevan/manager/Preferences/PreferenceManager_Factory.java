/*
 * A Dagger Factory that builds a new PreferenceManager on each get call, using a Context and a
 * SharedPreferences taken from two providers.
 */
package com.dorbevan.manager.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceManager_Factory implements Factory<PreferenceManager> {
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PreferenceManager_Factory(
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferenceManager get() {
    // Both providers are queried on every call, so whether instances are shared depends on how
    // those providers are scoped.
    return new PreferenceManager(contextProvider.get(), sharedPreferencesProvider.get());
  }

  public static Factory<PreferenceManager> create(
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PreferenceManager_Factory(contextProvider, sharedPreferencesProvider);
  }
}
