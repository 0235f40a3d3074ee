/*
 * Adapts ExplorePresenterModule.providePresenter() to the Provider interface, refusing a null
 * result from the module.
 */
package com.dorbevan.explore;

import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Not cached: each get() asks the host for its presenter again.
 */
public final class ExplorePresenterModule_ProvidePresenterFactory implements Factory<IExplorePresenter> {
  private final ExplorePresenterModule module;

  public ExplorePresenterModule_ProvidePresenterFactory(ExplorePresenterModule module) {
    this.module = module;
  }

  @Override
  public IExplorePresenter get() {
    // A null presenter from the module throws NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(module.providePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only forwards to the constructor.
   */
  public static Factory<IExplorePresenter> create(ExplorePresenterModule module) {
    return new ExplorePresenterModule_ProvidePresenterFactory(module);
  }
}
