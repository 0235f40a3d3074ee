/*
 * Exposes HomeModule.provideTimelinePresenter as a Factory. Each get() takes a Context from the
 * given provider, asks the module for a presenter and throws a NullPointerException with the shown
 * message if the module returns null. It keeps nothing between calls, so any reuse comes from a
 * caching wrapper.
 */
package com.dorbevan.home;

import android.content.Context;

import com.dorbevan.timeline.presenter.ITimelinePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeModule_ProvideTimelinePresenterFactory
    implements Factory<ITimelinePresenter> {
  private final HomeModule module;

  private final Provider<Context> contextProvider;

  public HomeModule_ProvideTimelinePresenterFactory(
      HomeModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ITimelinePresenter get() {
    return Preconditions.checkNotNull(
        module.provideTimelinePresenter(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ITimelinePresenter> create(
      HomeModule module, Provider<Context> contextProvider) {
    return new HomeModule_ProvideTimelinePresenterFactory(module, contextProvider);
  }
}
