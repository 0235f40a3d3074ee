/*
 * Implements MixLandingComponent by wiring providers for the landing view's dependencies.
 * Builder.build checks the required parts, then the constructor runs initialize once to create
 * every provider, and inject and view() only read them. The application and context come from
 * AppComponent. The activity, presenter, login helper factory and view come from MixLandingModule,
 * and the controllers and preferences come from modules that build() creates with default
 * constructors when none were set.
 */
package com.dorbevan.landing;

import android.app.Activity;
import android.content.Context;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.ControllersModule_ProvideMixSetsControllerFactory;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.application.modules.SystemServiceModule_ProvidePreferenceManagerFactory;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.landing.presenter.IMixLandingPresenter;
import com.dorbevan.landing.presenter.MixLandingPresenter;
import com.dorbevan.landing.presenter.MixLandingPresenter_Factory;
import com.dorbevan.landing.view.MixLandingView;
import com.dorbevan.landing.view.MixLandingView_MembersInjector;
import com.dorbevan.manager.Preferences.PreferenceManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMixLandingComponent implements MixLandingComponent {
  private Provider<DorbevanApp> applicationProvider;

  private Provider<Context> contextProvider;

  private Provider<MixLandingPresenter> mixLandingPresenterProvider;

  private Provider<IMixLandingPresenter> provideMixLandingPresenterProvider;

  private Provider<MixSetsController> provideMixSetsControllerProvider;

  private Provider<PreferenceManager> providePreferenceManagerProvider;

  private Provider<Activity> provideActivityProvider;

  private Provider<LoginHelperFactory> provideSocialLoginHelperFactoryProvider;

  private Provider<MixLandingView> provideMixLandingViewProvider;

  private MembersInjector<MixLandingView> mixLandingViewMembersInjector;

  private DaggerMixLandingComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck caches the first result, so every later get() returns the same activity for this
    // component.
    this.provideActivityProvider =
        DoubleCheck.provider(MixLandingModule_ProvideActivityFactory.create(builder.mixLandingModule));

    // Adapts AppComponent.application() into a provider; it asks again on every get() and throws a
    // NullPointerException if the answer is null.
    this.applicationProvider =
        new Factory<DorbevanApp>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public DorbevanApp get() {
            return Preconditions.checkNotNull(
                appComponent.application(), "Cannot return null from a non-@Nullable component method");
          }
        };

    this.contextProvider =
        new Factory<Context>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Context get() {
            return Preconditions.checkNotNull(
                appComponent.context(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // Builds a new MixLandingPresenter from the context on every get(); the no-op members injector
    // means none of its fields are injected.
    this.mixLandingPresenterProvider =
        MixLandingPresenter_Factory.create(MembersInjectors.<MixLandingPresenter>noOp(), contextProvider);

    // Caching here gives the view a single presenter per component, even though the underlying
    // factory makes a new one on each call.
    this.provideMixLandingPresenterProvider =
        DoubleCheck.provider(
            MixLandingModule_ProvideMixLandingPresenterFactory.create(
                builder.mixLandingModule, mixLandingPresenterProvider));

    // Not cached: each get() asks ControllersModule again, so whether the controller is shared
    // depends on that module.
    this.provideMixSetsControllerProvider =
        ControllersModule_ProvideMixSetsControllerFactory.create(
            builder.controllersModule, applicationProvider);

    // Also uncached, built from the context on every get().
    this.providePreferenceManagerProvider =
        SystemServiceModule_ProvidePreferenceManagerFactory.create(
            builder.systemServiceModule, contextProvider);

    this.provideSocialLoginHelperFactoryProvider =
        DoubleCheck.provider(
            MixLandingModule_ProvideSocialLoginHelperFactoryFactory.create(builder.mixLandingModule));

    // The injector receives the provider objects themselves, so it has to be built after all six
    // fields are assigned above, or it would hold nulls.
    this.mixLandingViewMembersInjector =
        MixLandingView_MembersInjector.create(
            provideActivityProvider,
            applicationProvider,
            provideMixLandingPresenterProvider,
            provideMixSetsControllerProvider,
            providePreferenceManagerProvider,
            provideSocialLoginHelperFactoryProvider);

    // The view is cached, so view() returns the same instance on every call.
    this.provideMixLandingViewProvider =
        DoubleCheck.provider(
            MixLandingModule_ProvideMixLandingViewFactory.create(builder.mixLandingModule));
  }

  @Override
  public void inject(MixLandingView mixLandingView) {
    mixLandingViewMembersInjector.injectMembers(mixLandingView);
  }

  @Override
  public MixLandingView view() {
    return provideMixLandingViewProvider.get();
  }

  public static final class Builder {
    private ControllersModule controllersModule;

    private SystemServiceModule systemServiceModule;

    private MixLandingModule mixLandingModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * The landing module and the AppComponent are mandatory and raise IllegalStateException naming
     * the missing class; the other two modules default to new instances.
     */
    public MixLandingComponent build() {
      if (mixLandingModule == null) {
        throw new IllegalStateException(MixLandingModule.class.getCanonicalName() + " must be set");
      }
      if (controllersModule == null) {
        this.controllersModule = new ControllersModule();
      }
      if (systemServiceModule == null) {
        this.systemServiceModule = new SystemServiceModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMixLandingComponent(this);
    }

    /**
     * Setters reject null at once with a NullPointerException, so an unset module is caught only
     * later, at build().
     */
    public Builder systemServiceModule(SystemServiceModule systemServiceModule) {
      this.systemServiceModule = Preconditions.checkNotNull(systemServiceModule);
      return this;
    }

    public Builder controllersModule(ControllersModule controllersModule) {
      this.controllersModule = Preconditions.checkNotNull(controllersModule);
      return this;
    }

    public Builder mixLandingModule(MixLandingModule mixLandingModule) {
      this.mixLandingModule = Preconditions.checkNotNull(mixLandingModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
