/*
 * Dagger factory that turns SystemServiceModule.provideInputMethodManager into a Provider, pulling
 * the Context from a separate provider.
 */
package com.dorbevan.application.modules;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() fetches the context and looks the input method service up again.
 */
public final class SystemServiceModule_ProvideInputMethodManagerFactory implements Factory<InputMethodManager> {
  private final SystemServiceModule module;

  private final Provider<Context> contextProvider;

  public SystemServiceModule_ProvideInputMethodManagerFactory(SystemServiceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    // The context is resolved before the lookup. A null service from the module throws
    // NullPointerException here with the message below, so a failed lookup surfaces at injection
    // time.
    return Preconditions.checkNotNull(module.provideInputMethodManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InputMethodManager> create(SystemServiceModule module, Provider<Context> contextProvider) {
    return new SystemServiceModule_ProvideInputMethodManagerFactory(module, contextProvider);
  }
}
