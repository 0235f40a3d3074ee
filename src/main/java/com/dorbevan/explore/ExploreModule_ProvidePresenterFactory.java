/*
 * Supplies IExplorePresenter from ExploreModule. Every get() fetches a Context from its provider
 * and calls providePresenter again, so each call yields whatever new presenter the module builds.
 * A null result becomes a NullPointerException carrying the message below. create is a static
 * shorthand for the constructor.
 */
package com.dorbevan.explore;

import android.content.Context;

import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExploreModule_ProvidePresenterFactory
    implements Factory<IExplorePresenter> {
  private final ExploreModule module;

  private final Provider<Context> contextProvider;

  public ExploreModule_ProvidePresenterFactory(
      ExploreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IExplorePresenter get() {
    return Preconditions.checkNotNull(module.providePresenter(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IExplorePresenter> create(
      ExploreModule module, Provider<Context> contextProvider) {
    return new ExploreModule_ProvidePresenterFactory(module, contextProvider);
  }
}
