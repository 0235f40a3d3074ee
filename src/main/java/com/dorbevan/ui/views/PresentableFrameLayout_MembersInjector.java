/*
 * A Dagger members injector that fills the activity field of a PresentableFrameLayout from an
 * Activity provider. create is a generic factory for any presenter type. A null instance throws a
 * NullPointerException before the provider is consulted.
 */
package com.dorbevan.ui.views;

import android.app.Activity;

import com.dorbevan.framework.presenter.IPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PresentableFrameLayout_MembersInjector<P extends IPresenter>
    implements MembersInjector<PresentableFrameLayout<P>> {
  private final Provider<Activity> activityProvider;

  public PresentableFrameLayout_MembersInjector(Provider<Activity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static <P extends IPresenter> MembersInjector<PresentableFrameLayout<P>> create(
      Provider<Activity> activityProvider) {
    return new PresentableFrameLayout_MembersInjector<P>(activityProvider);
  }

  @Override
  public void injectMembers(PresentableFrameLayout<P> instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked once for each injected instance.
    instance.activity = activityProvider.get();
  }
}
