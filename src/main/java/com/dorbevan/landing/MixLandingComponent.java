/*
 * Declares the activity-scoped component for the mix landing screen, drawing on AppComponent plus
 * the system service, controller and landing modules; it hands out the landing view and fills its
 * fields.
 */
package com.dorbevan.landing;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.framework.di.ActivityScope;
import com.dorbevan.landing.view.MixLandingView;

import dagger.Component;

@ActivityScope
@Component(
        dependencies = {AppComponent.class},
        modules = {SystemServiceModule.class, ControllersModule.class, MixLandingModule.class})
public interface MixLandingComponent {
    void inject(MixLandingView view);

    // In the implementation shown, repeated calls return one cached view.
    MixLandingView view();
}
