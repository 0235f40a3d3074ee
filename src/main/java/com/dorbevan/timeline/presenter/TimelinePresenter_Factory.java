/*
 * Builds TimelinePresenter instances: each get() call constructs a new presenter from the Context
 * the provider supplies at that moment, then runs the members injector on it before returning it.
 * Members injected this way are therefore unset while the constructor runs. create is a static
 * shortcut for the constructor.
 */
package com.dorbevan.timeline.presenter;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TimelinePresenter_Factory implements Factory<TimelinePresenter> {
  private final MembersInjector<TimelinePresenter> timelinePresenterMembersInjector;

  private final Provider<Context> contextProvider;

  public TimelinePresenter_Factory(
      MembersInjector<TimelinePresenter> timelinePresenterMembersInjector, 
      Provider<Context> contextProvider) {  
    this.timelinePresenterMembersInjector = timelinePresenterMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public TimelinePresenter get() {  
    return MembersInjectors.injectMembers(
        timelinePresenterMembersInjector, new TimelinePresenter(contextProvider.get()));
  }

  public static Factory<TimelinePresenter> create(
      MembersInjector<TimelinePresenter> timelinePresenterMembersInjector, 
      Provider<Context> contextProvider) {  
    return new TimelinePresenter_Factory(timelinePresenterMembersInjector, contextProvider);
  }
}
