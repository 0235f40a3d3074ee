/*
 * Supplies the home screen's timeline view and timeline presenter, each built from the injected
 * Context and marked ActivityScope so one component keeps a single instance of each.
 */
package com.dorbevan.home;

import android.content.Context;

import com.dorbevan.framework.di.ActivityScope;
import com.dorbevan.timeline.presenter.ITimelinePresenter;
import com.dorbevan.timeline.presenter.TimelinePresenter;
import com.dorbevan.timeline.view.TimelineView;

import dagger.Provides;

@dagger.Module
public class HomeModule {

    public HomeModule() {}

    @Provides
    @ActivityScope
    TimelineView provideTimelineView(Context context) {
        return new TimelineView(context);
    }

    @Provides
    @ActivityScope
    ITimelinePresenter provideTimelinePresenter(Context context) { return new TimelinePresenter(context);}
}
