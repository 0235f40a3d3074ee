/*
 * A Dagger members injector that sets ExploreSearchView's input method manager and presenter from
 * providers. It sits in the view's package because both fields are package-private and are
 * assigned directly. injectMembers takes one value from each provider per call and must run after
 * construction.
 */
package com.dorbevan.explore.view;

import android.view.inputmethod.InputMethodManager;

import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExploreSearchView_MembersInjector implements MembersInjector<ExploreSearchView> {
  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<IExplorePresenter> presenterProvider;

  public ExploreSearchView_MembersInjector(
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<IExplorePresenter> presenterProvider) {
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ExploreSearchView> create(
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<IExplorePresenter> presenterProvider) {
    return new ExploreSearchView_MembersInjector(inputMethodManagerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(ExploreSearchView instance) {
    // A null instance is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.inputMethodManager = inputMethodManagerProvider.get();
    instance.presenter = presenterProvider.get();
  }

  /**
   * These static helpers assign a single field and skip the null check, so a null instance throws
   * on assignment.
   */
  public static void injectInputMethodManager(ExploreSearchView instance,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }

  public static void injectPresenter(ExploreSearchView instance,
      Provider<IExplorePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
