/*
 * Declares the activity-scoped graph that supplies the rich onboarding view and injects its
 * fields, drawing the context from AppComponent.
 */
package com.dorbevan.ftux;

import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.application.modules.SystemServiceModule;
import com.dorbevan.framework.di.ActivityScope;
import com.dorbevan.ftux.view.RichOnboardingView;

import dagger.Component;

/**
 * Bindings marked ActivityScope are created once per component instance.
 */
@ActivityScope
@Component(dependencies = AppComponent.class,
        modules={SystemServiceModule.class,
        ControllersModule.class, RichOnboardingModule.class})
public interface RichOnboardingComponent {

    RichOnboardingView view();

    void inject(RichOnboardingView view);
}
