/*
 * Sets up a MixDeepLinkLandingActivity by passing it to the BaseActivity members injector. The
 * constructor and the static create method both take the same three providers in the same order:
 * supertype injector, view provider, presenter provider. injectMembers throws on a null activity
 * before it reaches the supertype injector.
 */
package com.dorbevan.landing;

import com.dorbevan.landing.presenter.IMixLandingPresenter;
import com.dorbevan.landing.view.MixLandingView;
import com.dorbevan.ui.activities.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MixDeepLinkLandingActivity_MembersInjector implements MembersInjector<MixDeepLinkLandingActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MixLandingView> mixLandingViewProvider;
  private final Provider<IMixLandingPresenter> mixLandingPresenterProvider;

  public MixDeepLinkLandingActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MixLandingView> mixLandingViewProvider,
      Provider<IMixLandingPresenter> mixLandingPresenterProvider) {
    // Java assert statements run only when assertions are enabled, so with them off a null
    // provider is stored without any error.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mixLandingViewProvider != null;
    this.mixLandingViewProvider = mixLandingViewProvider;
    assert mixLandingPresenterProvider != null;
    this.mixLandingPresenterProvider = mixLandingPresenterProvider;
  }

  @Override
  public void injectMembers(MixDeepLinkLandingActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Only BaseActivity members: the activity takes its view from MixLandingComponent.view().
    supertypeInjector.injectMembers(instance);
  }

  /**
   * Argument order must match the constructor, because both providers are passed on positionally;
   * each call builds a new injector.
   */
  public static MembersInjector<MixDeepLinkLandingActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MixLandingView> mixLandingViewProvider,
      Provider<IMixLandingPresenter> mixLandingPresenterProvider) {
    return new MixDeepLinkLandingActivity_MembersInjector(
        supertypeInjector, mixLandingViewProvider, mixLandingPresenterProvider);
  }
}
