/*
 * Supplies the activity, the RichOnboardingView built on it, and the presenter to the rich
 * onboarding component, each scoped to that component.
 */
package com.dorbevan.ftux;

import android.app.Activity;
import android.content.Context;

import com.dorbevan.framework.di.ActivityScope;
import com.dorbevan.ftux.presenter.IRichOnboardingPresenter;
import com.dorbevan.ftux.presenter.RichOnboardingPresenter;
import com.dorbevan.ftux.view.RichOnboardingView;

import dagger.Module;
import dagger.Provides;

@Module
public class RichOnboardingModule {

    /**
     * The activity passed in by the caller; the view is built on it.
     */
    private final Activity activity;

    public RichOnboardingModule(Activity activity) {
        this.activity = activity;
    }

    @ActivityScope
    @Provides
    Activity provideActivity() {
        return activity;
    }

    @ActivityScope
    @Provides
    RichOnboardingView provideView() {
        return new RichOnboardingView(activity);
    }

    @ActivityScope
    @Provides
    IRichOnboardingPresenter providePresenter(Context context) {
        return new RichOnboardingPresenter(context);
    }
}
