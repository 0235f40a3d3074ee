/*
 * Declares an activity-scoped component that depends on AppComponent and combines the activity,
 * controller and home modules, so it can fill the injected fields of the home feed fragment and
 * the timeline view.
 */
package com.dorbevan.home;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ActivityModule;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.framework.di.ActivityScope;
import com.dorbevan.timeline.view.TimelineView;
import com.dorbevan.ui.fragments.HomeFeedFragment;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {ActivityModule.class, ControllersModule.class, HomeModule.class})
public interface HomeComponent {

    /**
     * Injections
     */
    void inject(HomeFeedFragment mixPageFragment);

    void inject(TimelineView timelineView);
}
