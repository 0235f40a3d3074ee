package com.dorbevan.application.modules;

import android.app.Activity;

import com.dorbevan.framework.di.ActivityScope;

import dagger.Module;
import dagger.Provides;

/**
 * Binds the hosting activity for activity-scoped components, so injected views can reach it.
 */
@Module
public class ActivityModule {

    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @ActivityScope
    @Provides
    Activity provideActivity() {
        return activity;
    }
}
