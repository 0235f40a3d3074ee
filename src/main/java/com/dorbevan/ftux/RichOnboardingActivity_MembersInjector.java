/*
 * Sets up a RichOnboardingActivity by passing it to the BaseActivity members injector. The
 * constructor and the static create method take the same two providers, and injectMembers rejects
 * a null activity before delegating.
 */
package com.dorbevan.ftux;

import com.dorbevan.ftux.view.RichOnboardingView;
import com.dorbevan.ui.activities.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RichOnboardingActivity_MembersInjector implements MembersInjector<RichOnboardingActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<RichOnboardingView> viewProvider;

  public RichOnboardingActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<RichOnboardingView> viewProvider) {
    // Java assert statements run only when assertions are enabled, so with them off a null
    // argument is stored without any error.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public void injectMembers(RichOnboardingActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Only BaseActivity members: the activity takes its view from RichOnboardingComponent.view().
    supertypeInjector.injectMembers(instance);
  }

  /**
   * Static factory that only forwards to the constructor, so each call returns a new injector.
   */
  public static MembersInjector<RichOnboardingActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<RichOnboardingView> viewProvider) {
    return new RichOnboardingActivity_MembersInjector(supertypeInjector, viewProvider);
  }
}
