/*
 * Fills a RichOnboardingView's injected fields from three providers. injectMembers first hands
 * activity injection to the base layout's injector, then sets the presenter and the input method
 * manager, fetching each from its provider on every call. The static helpers set one field each
 * for callers that inject piecemeal.
 */
package com.dorbevan.ftux.view;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import com.dorbevan.ftux.presenter.IRichOnboardingPresenter;
import com.dorbevan.ui.views.InjectableFrameLayout_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RichOnboardingView_MembersInjector implements MembersInjector<RichOnboardingView> {
  private final Provider<Activity> activityProvider;

  private final Provider<IRichOnboardingPresenter> presenterProvider;

  private final Provider<InputMethodManager> inputMethodManagerProvider;

  public RichOnboardingView_MembersInjector(
      Provider<Activity> activityProvider,
      Provider<IRichOnboardingPresenter> presenterProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    this.activityProvider = activityProvider;
    this.presenterProvider = presenterProvider;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  public static MembersInjector<RichOnboardingView> create(
      Provider<Activity> activityProvider,
      Provider<IRichOnboardingPresenter> presenterProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    return new RichOnboardingView_MembersInjector(
        activityProvider, presenterProvider, inputMethodManagerProvider);
  }

  @Override
  public void injectMembers(RichOnboardingView instance) {
    // A null target is rejected before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class members are injected before this class's own fields.
    InjectableFrameLayout_MembersInjector.injectActivity(instance, activityProvider);
    instance.presenter = presenterProvider.get();
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }

  public static void injectPresenter(
      RichOnboardingView instance, Provider<IRichOnboardingPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectInputMethodManager(
      RichOnboardingView instance, Provider<InputMethodManager> inputMethodManagerProvider) {
    instance.inputMethodManager = inputMethodManagerProvider.get();
  }
}
