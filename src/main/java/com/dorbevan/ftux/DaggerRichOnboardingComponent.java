/*
 * Assembles the rich onboarding object graph. The Builder collects a RichOnboardingModule and an
 * AppComponent, both required, plus an optional SystemServiceModule; build then runs initialize,
 * which wires the providers in dependency order. view returns the activity-scoped
 * RichOnboardingView, and inject fills that view's fields with the activity, presenter and input
 * method manager, so callers fetch the view first and then inject it.
 */
package com.dorbevan.ftux;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.application.modules.SystemServiceModule_ProvideInputMethodManagerFactory;
import com.dorbevan.ftux.presenter.IRichOnboardingPresenter;
import com.dorbevan.ftux.view.RichOnboardingView;
import com.dorbevan.ftux.view.RichOnboardingView_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerRichOnboardingComponent implements RichOnboardingComponent {
  private MembersInjector<RichOnboardingView> richOnboardingViewMembersInjector;
  private Provider<RichOnboardingView> provideViewProvider;
  private Provider<Activity> provideActivityProvider;
  private Provider<Context> contextProvider;
  private Provider<IRichOnboardingPresenter> providePresenterProvider;
  private Provider<InputMethodManager> provideInputMethodManagerProvider;

  private DaggerRichOnboardingComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck caches the first result, so the view, activity and presenter are each created
    // once per component.
    this.provideViewProvider =
        DoubleCheck.provider(RichOnboardingModule_ProvideViewFactory.create(builder.richOnboardingModule));
    this.provideActivityProvider =
        DoubleCheck.provider(RichOnboardingModule_ProvideActivityFactory.create(builder.richOnboardingModule));
    // Adapts the app component's context into a provider; a null context fails here with the given
    // message rather than later.
    this.contextProvider =
        new Factory<Context>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Context get() {
            return Preconditions.checkNotNull(
                appComponent.context(), "Cannot return null from a non-@Nullable component method");
          }
        };
    // Built with the app component's context rather than with the activity.
    this.providePresenterProvider =
        DoubleCheck.provider(
            RichOnboardingModule_ProvidePresenterFactory.create(
                builder.richOnboardingModule, contextProvider));
    // Not wrapped in DoubleCheck, so each get asks the factory again.
    this.provideInputMethodManagerProvider =
        SystemServiceModule_ProvideInputMethodManagerFactory.create(
            builder.systemServiceModule, contextProvider);
    // Must come last, as it reads the three providers assigned above.
    this.richOnboardingViewMembersInjector =
        RichOnboardingView_MembersInjector.create(
            provideActivityProvider, providePresenterProvider, provideInputMethodManagerProvider);
  }

  @Override
  public RichOnboardingView view() {
    // Each call returns the same cached view instance.
    return provideViewProvider.get();
  }

  @Override
  public void inject(RichOnboardingView richOnboardingView) {
    richOnboardingViewMembersInjector.injectMembers(richOnboardingView);
  }

  public static final class Builder {
    private RichOnboardingModule richOnboardingModule;
    private SystemServiceModule systemServiceModule;
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Missing required pieces throw IllegalStateException; a missing SystemServiceModule is
     * created with its no-argument constructor.
     */
    public RichOnboardingComponent build() {
      if (richOnboardingModule == null) {
        throw new IllegalStateException(RichOnboardingModule.class.getCanonicalName() + " must be set");
      }
      if (systemServiceModule == null) {
        this.systemServiceModule = new SystemServiceModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRichOnboardingComponent(this);
    }

    public Builder systemServiceModule(SystemServiceModule systemServiceModule) {
      this.systemServiceModule = Preconditions.checkNotNull(systemServiceModule);
      return this;
    }

    /**
     * Only null-checks the argument; the module is not kept, as no binding in initialize uses it.
     */
    @Deprecated
    public Builder controllersModule(ControllersModule controllersModule) {
      Preconditions.checkNotNull(controllersModule);
      return this;
    }

    public Builder richOnboardingModule(RichOnboardingModule richOnboardingModule) {
      this.richOnboardingModule = Preconditions.checkNotNull(richOnboardingModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
