/*
 * Fills a HomeFeedFragment's three injected fields from providers. injectMembers sets all three
 * with one get() on each provider, and each static helper sets just one field. The fields are
 * package-private, which is why this class lives in the fragment's package.
 */
package com.dorbevan.ui.fragments;

import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.timeline.view.TimelineView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFeedFragment_MembersInjector implements MembersInjector<HomeFeedFragment> {
  private final Provider<TimelineView> timelineViewProvider;
  private final Provider<HomeController> homeControllerProvider;
  private final Provider<MixSetsController> mixSetsControllerProvider;

  public HomeFeedFragment_MembersInjector(
      Provider<TimelineView> timelineViewProvider,
      Provider<HomeController> homeControllerProvider, Provider<MixSetsController> mixSetsControllerProvider) {
    this.timelineViewProvider = timelineViewProvider;
    this.homeControllerProvider = homeControllerProvider;
    this.mixSetsControllerProvider = mixSetsControllerProvider;
  }

  public static MembersInjector<HomeFeedFragment> create(
      Provider<TimelineView> timelineViewProvider,
      Provider<HomeController> homeControllerProvider, Provider<MixSetsController> mixSetsControllerProvider) {
    return new HomeFeedFragment_MembersInjector(
        timelineViewProvider, homeControllerProvider, mixSetsControllerProvider);
  }

  @Override
  public void injectMembers(HomeFeedFragment instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() may return a new or a shared instance, depending on how the provider is scoped.
    instance.timelineView = timelineViewProvider.get();
    instance.homeController = homeControllerProvider.get();
    instance.mixSetsController = mixSetsControllerProvider.get();
  }

  /**
   * Assigns only the timeline view and leaves the other two fields untouched.
   */
  public static void injectTimelineView(
      HomeFeedFragment instance, Provider<TimelineView> timelineViewProvider) {
    instance.timelineView = timelineViewProvider.get();
  }

  public static void injectHomeController(
      HomeFeedFragment instance, Provider<HomeController> homeControllerProvider) {
    instance.homeController = homeControllerProvider.get();
  }

  public static void injectMixSetsController(
      HomeFeedFragment instance, Provider<MixSetsController> mixSetsControllerProvider) {
    instance.mixSetsController = mixSetsControllerProvider.get();
  }
}
