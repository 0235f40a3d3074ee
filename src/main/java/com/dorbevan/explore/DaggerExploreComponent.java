/*
 * Wires ExploreActivity's dependencies once, in initialize(), which the private constructor runs
 * from build(); inject() then reuses the same injector for every activity. Providers are created
 * in dependency order: first the Context provider, then the presenter provider built from
 * ExploreModule and that Context, then the members injector built from the presenter provider.
 * Only appComponent and exploreModule feed the graph; the two deprecated Builder setters check
 * their argument and drop it.
 */
package com.dorbevan.explore;

import android.content.Context;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.explore.view.ExploreActivity;
import com.dorbevan.explore.view.ExploreActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Injects ExploreActivity's presenter, built by ExploreModule from the app Context. Nothing is
 * cached, so each injection gets a new presenter.
 */
public final class DaggerExploreComponent implements ExploreComponent {
  private Provider<Context> contextProvider;

  private Provider<IExplorePresenter> providePresenterProvider;

  private MembersInjector<ExploreActivity> exploreActivityMembersInjector;

  private DaggerExploreComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider =
        new Factory<Context>() {
          // Copied when initialize() runs, so calling appComponent(...) on the same Builder
          // afterwards does not affect a component already built.
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Context get() {
            // Nothing is stored, so AppComponent is asked on every get(), and a null Context
            // throws NullPointerException here each time.
            return Preconditions.checkNotNull(
                appComponent.context(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // Must follow the contextProvider assignment: create() receives the field's current value, so
    // swapping these statements would pass null.
    this.providePresenterProvider =
        ExploreModule_ProvidePresenterFactory.create(builder.exploreModule, contextProvider);

    // Likewise needs providePresenterProvider assigned first.
    this.exploreActivityMembersInjector =
        ExploreActivity_MembersInjector.create(providePresenterProvider);
  }

  @Override
  public void inject(ExploreActivity activity) {
    exploreActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private ExploreModule exploreModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * ExploreModule gets a default instance; AppComponent has no default and must be supplied.
     */
    public ExploreComponent build() {
      if (exploreModule == null) {
        this.exploreModule = new ExploreModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerExploreComponent(this);
    }

    /**
     * Null-checked, then discarded; this component reads nothing from this module.
     */
    @Deprecated
    public Builder controllersModule(ControllersModule controllersModule) {
      Preconditions.checkNotNull(controllersModule);
      return this;
    }

    /**
     * Same as controllersModule: checked for null and not kept.
     */
    @Deprecated
    public Builder systemServiceModule(SystemServiceModule systemServiceModule) {
      Preconditions.checkNotNull(systemServiceModule);
      return this;
    }

    /**
     * Null is rejected here, so build() only has to check whether a value was set at all.
     */
    public Builder exploreModule(ExploreModule exploreModule) {
      this.exploreModule = Preconditions.checkNotNull(exploreModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
