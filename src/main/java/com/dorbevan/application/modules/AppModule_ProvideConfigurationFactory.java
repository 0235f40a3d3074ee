/*
 * Supplies the current Environment.Configuration by calling the module's provideConfiguration each
 * time get() runs, which reads Config.currentConfiguration at that moment. A null configuration
 * makes get() throw NullPointerException instead of returning it.
 */
package com.dorbevan.application.modules;

import com.dorbevan.enums.Environment;

import dagger.internal.Factory;

public final class AppModule_ProvideConfigurationFactory implements Factory<Environment.Configuration> {
  private final AppModule module;

  public AppModule_ProvideConfigurationFactory(AppModule module) {
    this.module = module;
  }

  @Override public Environment.Configuration get() {
    Environment.Configuration provided = module.provideConfiguration();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Environment.Configuration> create(AppModule module) {
    return new AppModule_ProvideConfigurationFactory(module);
  }
}
