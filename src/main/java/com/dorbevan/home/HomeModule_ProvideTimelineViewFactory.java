/*
 * Exposes HomeModule.provideTimelineView as a Factory. Each get() pulls a Context from the
 * provider and has the module build a view, throwing a NullPointerException if it returns null. No
 * instance is cached here, so repeated calls build new views.
 */
package com.dorbevan.home;

import android.content.Context;

import com.dorbevan.timeline.view.TimelineView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HomeModule_ProvideTimelineViewFactory implements Factory<TimelineView> {
  private final HomeModule module;

  private final Provider<Context> contextProvider;

  public HomeModule_ProvideTimelineViewFactory(
      HomeModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TimelineView get() {
    return Preconditions.checkNotNull(
        module.provideTimelineView(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimelineView> create(
      HomeModule module, Provider<Context> contextProvider) {
    return new HomeModule_ProvideTimelineViewFactory(module, contextProvider);
  }
}
