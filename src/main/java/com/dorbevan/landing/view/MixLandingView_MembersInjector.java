/*
 * Fills MixLandingView's injected fields from Dagger providers. injectMembers rejects a null view
 * and sets the inherited activity through the parent layout's injector. It then takes one value
 * from each remaining provider and stores it in the matching package-private field. The static
 * inject methods each set a single field. Injection must finish before MixLandingView.init runs,
 * because init reads presenter and loginHelperFactory.
 */
package com.dorbevan.landing.view;

import android.app.Activity;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.landing.LoginHelperFactory;
import com.dorbevan.landing.presenter.IMixLandingPresenter;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.views.InjectableFrameLayout_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MixLandingView_MembersInjector implements MembersInjector<MixLandingView> {
  /**
   * One provider for each injected dependency. activityProvider is not read directly; it goes to
   * the parent layout's injector.
   */
  private final Provider<Activity> activityProvider;
  private final Provider<DorbevanApp> appProvider;
  private final Provider<IMixLandingPresenter> presenterProvider;
  private final Provider<MixSetsController> mixSetsControllerProvider;
  private final Provider<PreferenceManager> preferenceManagerProvider;
  private final Provider<LoginHelperFactory> loginHelperFactoryProvider;

  public MixLandingView_MembersInjector(
      Provider<Activity> activityProvider,
      Provider<DorbevanApp> appProvider,
      Provider<IMixLandingPresenter> presenterProvider,
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginHelperFactory> loginHelperFactoryProvider) {
    this.activityProvider = activityProvider;
    this.appProvider = appProvider;
    this.presenterProvider = presenterProvider;
    this.mixSetsControllerProvider = mixSetsControllerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginHelperFactoryProvider = loginHelperFactoryProvider;
  }

  /**
   * Static factory that does the same as the constructor, with the arguments in the same order.
   */
  public static MembersInjector<MixLandingView> create(
      Provider<Activity> activityProvider,
      Provider<DorbevanApp> appProvider,
      Provider<IMixLandingPresenter> presenterProvider,
      Provider<MixSetsController> mixSetsControllerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginHelperFactory> loginHelperFactoryProvider) {
    return new MixLandingView_MembersInjector(
        activityProvider,
        appProvider,
        presenterProvider,
        mixSetsControllerProvider,
        preferenceManagerProvider,
        loginHelperFactoryProvider);
  }

  @Override
  public void injectMembers(MixLandingView instance) {
    // A null view fails at once with a NullPointerException, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited activity is injected first, then this class's own fields in the order they are
    // declared.
    InjectableFrameLayout_MembersInjector.injectActivity(instance, activityProvider);
    instance.app = appProvider.get();
    instance.presenter = presenterProvider.get();
    instance.mixSetsController = mixSetsControllerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.loginHelperFactory = loginHelperFactoryProvider.get();
  }

  /**
   * Each single-field injector calls its provider once, just as injectMembers does for that field.
   */
  public static void injectApp(MixLandingView instance, Provider<DorbevanApp> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPresenter(
      MixLandingView instance, Provider<IMixLandingPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectMixSetsController(
      MixLandingView instance, Provider<MixSetsController> mixSetsControllerProvider) {
    instance.mixSetsController = mixSetsControllerProvider.get();
  }

  public static void injectPreferenceManager(
      MixLandingView instance, Provider<PreferenceManager> preferenceManagerProvider) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static void injectLoginHelperFactory(
      MixLandingView instance, Provider<LoginHelperFactory> loginHelperFactoryProvider) {
    instance.loginHelperFactory = loginHelperFactoryProvider.get();
  }
}
