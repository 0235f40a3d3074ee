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
    // BaseActivity fields are injected first, so they are already set when this class's own field
    // is assigned.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() again; the provider alone decides whether instances are shared.
    instance.view = viewProvider.get();
  }

  public static MembersInjector<RichOnboardingActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<RichOnboardingView> viewProvider) {
    return new RichOnboardingActivity_MembersInjector(supertypeInjector, viewProvider);
  }
}
