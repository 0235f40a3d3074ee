/*
 * Fills TimelineView's injectable fields from providers. injectMembers sets the activity through
 * InjectableFrameLayout's injector, then app and presenter, calling get() on each provider every
 * time. The static helpers set single fields. Writing the package-private fields directly is why
 * the class sits in the same package.
 */
package com.dorbevan.timeline.view;

import android.app.Activity;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.timeline.presenter.ITimelinePresenter;
import com.dorbevan.ui.views.InjectableFrameLayout_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TimelineView_MembersInjector implements MembersInjector<TimelineView> {
  private final Provider<Activity> activityProvider;
  private final Provider<DorbevanApp> appProvider;
  private final Provider<ITimelinePresenter> presenterProvider;

  public TimelineView_MembersInjector(
      Provider<Activity> activityProvider,
      Provider<DorbevanApp> appProvider,
      Provider<ITimelinePresenter> presenterProvider) {
    this.activityProvider = activityProvider;
    this.appProvider = appProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TimelineView> create(
      Provider<Activity> activityProvider,
      Provider<DorbevanApp> appProvider,
      Provider<ITimelinePresenter> presenterProvider) {
    return new TimelineView_MembersInjector(activityProvider, appProvider, presenterProvider);
  }

  @Override
  public void injectMembers(TimelineView instance) {
    // Fails fast on a null target before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    InjectableFrameLayout_MembersInjector.injectActivity(instance, activityProvider);
    instance.app = appProvider.get();
    instance.presenter = presenterProvider.get();
  }

  public static void injectApp(TimelineView instance, Provider<DorbevanApp> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPresenter(TimelineView instance, Provider<ITimelinePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
