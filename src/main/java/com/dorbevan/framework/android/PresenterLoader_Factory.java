/*
 * Dagger factory for a PresenterLoader of a given presenter type. Each get call builds a new
 * loader from the context and presenter factory the two providers return, then runs the members
 * injector over it before returning it. The static create method only wraps the three
 * dependencies, and this class caches no loader.
 */
package com.dorbevan.framework.android;

import android.content.Context;

import com.dorbevan.framework.experiment.factory.PresenterFactory;
import com.dorbevan.framework.presenter.IPresenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PresenterLoader_Factory<T extends IPresenter> implements Factory<PresenterLoader<T>> {
  private final MembersInjector<PresenterLoader<T>> presenterLoaderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<PresenterFactory<T>> factoryProvider;

  public PresenterLoader_Factory(MembersInjector<PresenterLoader<T>> presenterLoaderMembersInjector, Provider<Context> contextProvider, Provider<PresenterFactory<T>> factoryProvider) {
    this.presenterLoaderMembersInjector = presenterLoaderMembersInjector;
    this.contextProvider = contextProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public PresenterLoader<T> get() {
    // The loader is constructed before injection, so its constructor arguments are in place before
    // the members injector runs.
    return MembersInjectors.injectMembers(presenterLoaderMembersInjector, new PresenterLoader<T>(contextProvider.get(), factoryProvider.get()));
  }

  public static <T extends IPresenter> Factory<PresenterLoader<T>> create(MembersInjector<PresenterLoader<T>> presenterLoaderMembersInjector, Provider<Context> contextProvider, Provider<PresenterFactory<T>> factoryProvider) {
    return new PresenterLoader_Factory<T>(presenterLoaderMembersInjector, contextProvider, factoryProvider);
  }
}
