/*
 * Fills an activity's injected fields: it first runs the injector for BaseActivity's fields and
 * then sets presenterFactory from its provider. Both dependencies are checked by assert at
 * construction, which takes effect only when assertions are enabled. Injecting into null throws
 * NullPointerException.
 */
package com.dorbevan.explore.view;

import com.dorbevan.framework.experiment.factory.PresenterFactory;
import com.dorbevan.ui.activities.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UnifiedSearchActivity_MembersInjector implements MembersInjector<UnifiedSearchActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<PresenterFactory> presenterFactoryProvider;

  public UnifiedSearchActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<PresenterFactory> presenterFactoryProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert presenterFactoryProvider != null;
    this.presenterFactoryProvider = presenterFactoryProvider;
  }

  @Override
  public void injectMembers(UnifiedSearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs before the subclass field is set, so inherited fields are already filled when
    // presenterFactory is assigned.
    supertypeInjector.injectMembers(instance);
    instance.presenterFactory = presenterFactoryProvider.get();
  }

  public static MembersInjector<UnifiedSearchActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<PresenterFactory> presenterFactoryProvider) {
    return new UnifiedSearchActivity_MembersInjector(
        supertypeInjector, presenterFactoryProvider);
  }

}
