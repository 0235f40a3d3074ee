/*
 * Declares the activity-scoped graph for ExploreActivity, layered on AppComponent and combining
 * the controller, system service and ExploreModule bindings. Unlike ExploreViewComponent, it takes
 * its presenter from ExploreModule, which constructs a new ExplorePresenter.
 */
package com.dorbevan.explore;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.explore.view.ExploreActivity;
import com.dorbevan.framework.di.ActivityScope;

import dagger.Component;

@Component(
    dependencies = {
        AppComponent.class
    },
    modules = {
        ControllersModule.class,
        SystemServiceModule.class,
        ExploreModule.class
    }
)
@ActivityScope
public interface ExploreComponent {

    void inject(ExploreActivity activity);

}
