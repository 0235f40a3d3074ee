/*
 * Dagger members injector that sets the presenter field of an ExploreUserListView from a provider.
 * create wraps a provider in a new injector. injectMembers rejects a null view and then assigns
 * the provider's presenter. The static injectPresenter does the same assignment without the null
 * check.
 */
package com.dorbevan.explore.view;

import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExploreUserListView_MembersInjector implements MembersInjector<ExploreUserListView> {
  private final Provider<IExplorePresenter> presenterProvider;

  public ExploreUserListView_MembersInjector(Provider<IExplorePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ExploreUserListView> create(
      Provider<IExplorePresenter> presenterProvider) {
    return new ExploreUserListView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ExploreUserListView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(ExploreUserListView instance,
      Provider<IExplorePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
