package com.dorbevan.manager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() constructs a new VersionManager on each call, taking the context from the provider each
 * time.
 */
public final class VersionManager_Factory implements Factory<VersionManager> {
  private final Provider<Context> contextProvider;

  public VersionManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VersionManager get() {
    return new VersionManager(contextProvider.get());
  }

  public static Factory<VersionManager> create(Provider<Context> contextProvider) {
    return new VersionManager_Factory(contextProvider);
  }
}
