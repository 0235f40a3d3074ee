/*
 * Builds ExplorePresenter instances for Dagger: each get() constructs a new presenter with the
 * Context from the provider, then runs the members injector on it before returning it. The static
 * create method is a shortcut to the constructor with the same two arguments.
 */
package com.dorbevan.explore.presenter;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ExplorePresenter_Factory implements Factory<ExplorePresenter> {
  private final MembersInjector<ExplorePresenter> explorePresenterMembersInjector;
  private final Provider<Context> contextProvider;

  public ExplorePresenter_Factory(
      MembersInjector<ExplorePresenter> explorePresenterMembersInjector,
      Provider<Context> contextProvider) {
    this.explorePresenterMembersInjector = explorePresenterMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public ExplorePresenter get() {
    // A new presenter on every call; nothing is cached in this factory.
    return MembersInjectors.injectMembers(
        explorePresenterMembersInjector, new ExplorePresenter(contextProvider.get()));
  }

  public static Factory<ExplorePresenter> create(
      MembersInjector<ExplorePresenter> explorePresenterMembersInjector,
      Provider<Context> contextProvider) {
    return new ExplorePresenter_Factory(explorePresenterMembersInjector, contextProvider);
  }
}
