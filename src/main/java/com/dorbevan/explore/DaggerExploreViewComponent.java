/*
 * Implements ExploreViewComponent by building a chain of providers and member injectors once per
 * component instance, then passing each inject call to the matching injector. The Builder collects
 * the modules and the AppComponent. It fills in default SystemServiceModule and ControllersModule
 * instances and refuses to build without the other two. initialize must wire the providers before
 * the injectors that consume them. None of these providers is wrapped in a cache, so every
 * injection asks the modules and AppComponent again.
 */
package com.dorbevan.explore;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.ControllersModule_ProvideMixSetsControllerFactory;
import com.dorbevan.application.modules.ControllersModule_ProvidePlaybackUIControllerFactory;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.application.modules.SystemServiceModule_ProvideInputMethodManagerFactory;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.explore.view.ExploreFilterListView;
import com.dorbevan.explore.view.ExploreFilterListView_MembersInjector;
import com.dorbevan.explore.view.ExploreMixListView;
import com.dorbevan.explore.view.ExploreMixListView_MembersInjector;
import com.dorbevan.explore.view.ExploreSearchView;
import com.dorbevan.explore.view.ExploreSearchView_MembersInjector;
import com.dorbevan.explore.view.ExploreUserListView;
import com.dorbevan.explore.view.ExploreUserListView_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerExploreViewComponent implements ExploreViewComponent {
  /**
   * Reads Context from AppComponent on every get(); it feeds the input method manager provider.
   */
  private Provider<Context> contextProvider;

  private Provider<InputMethodManager> provideInputMethodManagerProvider;

  /**
   * Backed by ExplorePresenterModule, so each view receives whatever the host's HasPresenter
   * returns at injection time.
   */
  private Provider<IExplorePresenter> providePresenterProvider;

  private MembersInjector<ExploreSearchView> exploreSearchViewMembersInjector;

  private MembersInjector<ExploreFilterListView> exploreFilterListViewMembersInjector;

  /**
   * Shared by both controller providers, so they draw the application object from the same
   * AppComponent.
   */
  private Provider<DorbevanApp> applicationProvider;

  private Provider<MixSetsController> provideMixSetsControllerProvider;

  private Provider<PlaybackUIController> providePlaybackUIControllerProvider;

  private MembersInjector<ExploreMixListView> exploreMixListViewMembersInjector;

  private MembersInjector<ExploreUserListView> exploreUserListViewMembersInjector;

  /**
   * Private, so instances come only from Builder.build(), which has already checked the required
   * parts.
   */
  private DaggerExploreViewComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.contextProvider = new Factory<Context>() {
      // Captured once here, so later changes to the builder do not reach this component.
      private final AppComponent appComponent = builder.appComponent;

      @Override
      public Context get() {
        // Turns a null from AppComponent.context() into a NullPointerException with this message
        // instead of injecting null.
        return Preconditions.checkNotNull(appComponent.context(),
            "Cannot return null from a non-@Nullable component method");
      }
    };
    this.provideInputMethodManagerProvider =
        SystemServiceModule_ProvideInputMethodManagerFactory.create(
            builder.systemServiceModule, contextProvider);
    this.providePresenterProvider =
        ExplorePresenterModule_ProvidePresenterFactory.create(builder.explorePresenterModule);
    this.exploreSearchViewMembersInjector =
        ExploreSearchView_MembersInjector.create(
            provideInputMethodManagerProvider, providePresenterProvider);
    this.applicationProvider = new Factory<DorbevanApp>() {
      private final AppComponent appComponent = builder.appComponent;

      @Override
      public DorbevanApp get() {
        return Preconditions.checkNotNull(appComponent.application(),
            "Cannot return null from a non-@Nullable component method");
      }
    };
    // Both controller providers share applicationProvider and the same ControllersModule instance.
    this.provideMixSetsControllerProvider =
        ControllersModule_ProvideMixSetsControllerFactory.create(
            builder.controllersModule, applicationProvider);
    this.providePlaybackUIControllerProvider =
        ControllersModule_ProvidePlaybackUIControllerFactory.create(
            builder.controllersModule, applicationProvider);
    this.exploreFilterListViewMembersInjector =
        ExploreFilterListView_MembersInjector.create(
            applicationProvider,
            providePresenterProvider,
            provideMixSetsControllerProvider,
            providePlaybackUIControllerProvider);
    this.exploreMixListViewMembersInjector =
        ExploreMixListView_MembersInjector.create(
            provideMixSetsControllerProvider,
            providePlaybackUIControllerProvider,
            providePresenterProvider);
    // User list views need only the presenter.
    this.exploreUserListViewMembersInjector =
        ExploreUserListView_MembersInjector.create(providePresenterProvider);
  }

  /**
   * Fills the view's injected members; the view must be injected before it uses its presenter or
   * input method manager.
   */
  @Override
  public void inject(ExploreSearchView exploreSearchView) {
    exploreSearchViewMembersInjector.injectMembers(exploreSearchView);
  }

  @Override
  public void inject(ExploreFilterListView exploreFilterListView) {
    exploreFilterListViewMembersInjector.injectMembers(exploreFilterListView);
  }

  @Override
  public void inject(ExploreMixListView exploreMixListView) {
    exploreMixListViewMembersInjector.injectMembers(exploreMixListView);
  }

  @Override
  public void inject(ExploreUserListView exploreUserListView) {
    exploreUserListViewMembersInjector.injectMembers(exploreUserListView);
  }

  /**
   * Setters may be called in any order, and only the last value of each is kept; build() checks
   * that the set is complete.
   */
  public static final class Builder {
    private SystemServiceModule systemServiceModule;

    private ExplorePresenterModule explorePresenterModule;

    private ControllersModule controllersModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Example: setting only explorePresenterModule and appComponent succeeds with a fresh
     * SystemServiceModule and ControllersModule. Omitting either required one throws
     * IllegalStateException naming its class.
     */
    public ExploreViewComponent build() {
      if (systemServiceModule == null) {
        this.systemServiceModule = new SystemServiceModule();
      }
      if (explorePresenterModule == null) {
        throw new IllegalStateException(ExplorePresenterModule.class.getCanonicalName() + " must be set");
      }
      if (controllersModule == null) {
        this.controllersModule = new ControllersModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerExploreViewComponent(this);
    }

    public Builder systemServiceModule(SystemServiceModule systemServiceModule) {
      // Null is rejected at once with NullPointerException, so build() sees null only for parts
      // never set.
      this.systemServiceModule = Preconditions.checkNotNull(systemServiceModule);
      return this;
    }

    public Builder controllersModule(ControllersModule controllersModule) {
      this.controllersModule = Preconditions.checkNotNull(controllersModule);
      return this;
    }

    public Builder explorePresenterModule(
        ExplorePresenterModule explorePresenterModule) {
      this.explorePresenterModule = Preconditions.checkNotNull(explorePresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
