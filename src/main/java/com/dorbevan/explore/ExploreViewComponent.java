/*
 * Declares the activity-scoped graph, built on AppComponent, that injects the four explore views.
 * Its presenter binding comes from ExplorePresenterModule, so the views receive the presenter
 * their host exposes instead of each getting a newly built one. Any builder for this component
 * must therefore be given that module before build().
 */
package com.dorbevan.explore;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.explore.view.ExploreFilterListView;
import com.dorbevan.explore.view.ExploreMixListView;
import com.dorbevan.explore.view.ExploreSearchView;
import com.dorbevan.explore.view.ExploreUserListView;
import com.dorbevan.framework.di.ActivityScope;

import dagger.Component;

@Component(
        dependencies = {
                AppComponent.class
        },
        modules = {
                SystemServiceModule.class,
                ControllersModule.class,
                ExplorePresenterModule.class
        }
)
@ActivityScope
public interface ExploreViewComponent {
    void inject(ExploreSearchView exploreSearchView);
    void inject(ExploreFilterListView exploreFilterListView);
    void inject(ExploreMixListView exploreMixListView);
    void inject(ExploreUserListView exploreUserListView);
}
