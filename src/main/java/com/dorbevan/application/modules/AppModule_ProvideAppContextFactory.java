/*
 * Dagger factory that exposes AppModule.provideAppContext as a Provider of Context.
 */
package com.dorbevan.application.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the application as a Context; scoping comes from the DoubleCheck wrapper.
 */
public final class AppModule_ProvideAppContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideAppContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null context from the module fails here with a NullPointerException that carries the
    // message below.
    return Preconditions.checkNotNull(module.provideAppContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new AppModule_ProvideAppContextFactory(module);
  }
}
