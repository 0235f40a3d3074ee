/*
 * Builds and caches the objects that HomeFeedFragment and TimelineView need, and injects them on
 * request. Builder collects the modules and the AppComponent, and build() checks them. The
 * constructor runs initialize() once to wire every provider, and the inject methods then only
 * replay the member injectors made there. The context and the application are read from the
 * AppComponent through small factories that reject null. Providers are assigned before the
 * injectors that take them, since create receives the provider objects as they stand at that
 * moment.
 */
package com.dorbevan.home;

import android.app.Activity;
import android.content.Context;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ActivityModule;
import com.dorbevan.application.modules.ActivityModule_ProvideActivityFactory;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.ControllersModule_ProvideHomeControllerFactory;
import com.dorbevan.application.modules.ControllersModule_ProvideMixSetsControllerFactory;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.timeline.presenter.ITimelinePresenter;
import com.dorbevan.timeline.view.TimelineView;
import com.dorbevan.timeline.view.TimelineView_MembersInjector;
import com.dorbevan.ui.fragments.HomeFeedFragment;
import com.dorbevan.ui.fragments.HomeFeedFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The timeline view, its presenter and the activity are cached per component with DoubleCheck;
 * the controllers are asked from the application on every injection.
 */
public final class DaggerHomeComponent implements HomeComponent {
  /**
   * Reads AppComponent.context() on every get(); both the timeline view and the timeline presenter
   * factories take their context from it.
   */
  private Provider<Context> contextProvider;

  /**
   * Because of the DoubleCheck wrapper, every HomeFeedFragment injected by this component gets the
   * same TimelineView instance.
   */
  private Provider<TimelineView> provideTimelineViewProvider;

  /**
   * Shared by both controller factories and the TimelineView injector, so all of them see the one
   * application the AppComponent returns.
   */
  private Provider<DorbevanApp> applicationProvider;

  private Provider<HomeController> provideHomeControllerProvider;

  private Provider<MixSetsController> provideMixSetsControllerProvider;

  /**
   * Made in initialize() from three providers; each inject(HomeFeedFragment) call only runs it.
   */
  private MembersInjector<HomeFeedFragment> homeFeedFragmentMembersInjector;

  private Provider<Activity> provideActivityProvider;

  /**
   * Cached like the view, so every TimelineView injected here shares one presenter.
   */
  private Provider<ITimelinePresenter> provideTimelinePresenterProvider;

  private MembersInjector<TimelineView> timelineViewMembersInjector;

  /**
   * Private, so build() is the only way in, and its checks have already run by the time
   * initialize() reads the builder's fields.
   */
  private DaggerHomeComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.contextProvider =
        new Factory<Context>() {
          // The component is copied out of the builder when the factory is made, so later calls on
          // the builder do not reach this component.
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public Context get() {
            // Preconditions.checkNotNull throws NullPointerException with this message if the
            // AppComponent returns null, so a missing context fails here rather than later inside
            // the view.
            return Preconditions.checkNotNull(
                appComponent.context(), "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideTimelineViewProvider =
        DoubleCheck.provider(
            HomeModule_ProvideTimelineViewFactory.create(builder.homeModule, contextProvider));

    this.applicationProvider =
        new Factory<DorbevanApp>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public DorbevanApp get() {
            return Preconditions.checkNotNull(
                appComponent.application(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // These are not wrapped in DoubleCheck, so each provider call runs the module method again.
    this.provideHomeControllerProvider =
        ControllersModule_ProvideHomeControllerFactory.create(
            builder.controllersModule, applicationProvider);

    this.provideMixSetsControllerProvider =
        ControllersModule_ProvideMixSetsControllerFactory.create(
            builder.controllersModule, applicationProvider);

    // The three providers must already be assigned here, because create takes the field values as
    // they are right now.
    this.homeFeedFragmentMembersInjector =
        HomeFeedFragment_MembersInjector.create(
            provideTimelineViewProvider,
            provideHomeControllerProvider,
            provideMixSetsControllerProvider);

    // Caches the activity held by the ActivityModule passed to the builder, one per component.
    this.provideActivityProvider =
        DoubleCheck.provider(ActivityModule_ProvideActivityFactory.create(builder.activityModule));

    this.provideTimelinePresenterProvider =
        DoubleCheck.provider(
            HomeModule_ProvideTimelinePresenterFactory.create(builder.homeModule, contextProvider));

    // Runs last, because it needs the activity, application and presenter providers that are
    // assigned above.
    this.timelineViewMembersInjector =
        TimelineView_MembersInjector.create(
            provideActivityProvider, applicationProvider, provideTimelinePresenterProvider);
  }

  @Override
  public void inject(HomeFeedFragment mixPageFragment) {
    // Sets the fragment's timeline view, home controller and mix sets controller from the
    // providers wired in initialize().
    homeFeedFragmentMembersInjector.injectMembers(mixPageFragment);
  }

  @Override
  public void inject(TimelineView timelineView) {
    // Sets the view's activity, application and presenter.
    timelineViewMembersInjector.injectMembers(timelineView);
  }

  /**
   * Each setter rejects null through checkNotNull, so a module can be left unset, which lets
   * build() apply a default, but it can never be set to null.
   */
  public static final class Builder {
    private HomeModule homeModule;

    private ControllersModule controllersModule;

    private ActivityModule activityModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * activityModule and appComponent have no default and must be supplied; the other two modules
     * default to no-argument instances.
     */
    public HomeComponent build() {
      if (homeModule == null) {
        this.homeModule = new HomeModule();
      }
      if (controllersModule == null) {
        this.controllersModule = new ControllersModule();
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      // By this point all four fields are non-null, which initialize() needs for its create calls.
      return new DaggerHomeComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder controllersModule(ControllersModule controllersModule) {
      this.controllersModule = Preconditions.checkNotNull(controllersModule);
      return this;
    }

    public Builder homeModule(HomeModule homeModule) {
      this.homeModule = Preconditions.checkNotNull(homeModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
