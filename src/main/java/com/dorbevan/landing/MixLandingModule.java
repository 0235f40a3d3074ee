/*
 * Binds the landing screen's objects to the AppCompatActivity the module is constructed with: the
 * activity itself, a new MixLandingView, a LoginHelperFactory whose helpers are all built with
 * that activity, and IMixLandingPresenter mapped to the concrete MixLandingPresenter. Each binding
 * is marked ActivityScope, so the component keeps one of each for its lifetime.
 */
package com.dorbevan.landing;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.dorbevan.framework.di.ActivityScope;
import com.dorbevan.landing.presenter.IMixLandingPresenter;
import com.dorbevan.landing.presenter.MixLandingPresenter;
import com.dorbevan.landing.view.MixLandingView;
import com.dorbevan.ui.fragments.onboarding.SocialLoginHelper;
import com.dorbevan.ui.fragments.onboarding.StandardLoginHelper;

import dagger.Provides;

@dagger.Module
public class MixLandingModule {

    private final AppCompatActivity activity;

    public MixLandingModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    @ActivityScope
    @Provides
    Activity provideActivity() { return activity; }

    @ActivityScope
    @Provides
    MixLandingView provideMixLandingView() {
        return new MixLandingView(activity);
    }

    @ActivityScope
    @Provides
    LoginHelperFactory provideSocialLoginHelperFactory() {
        // The anonymous factory holds the module's activity, so every helper it makes shares that
        // activity, while each call builds a new helper.
        return new LoginHelperFactory() {
            @Override
            public SocialLoginHelper createSocialLoginHelper(StandardLoginHelper.LoginOnboardingInterface onboardingInterface,
                                                             SocialLoginHelper.SocialLoginInterface socialLoginInterface) {
                return new SocialLoginHelper(activity, onboardingInterface, socialLoginInterface);
            }

            @Override
            public StandardLoginHelper createStandardLoginHelper(SocialLoginHelper.SocialLoginInterface socialLoginInterface) {
                return new StandardLoginHelper(activity, socialLoginInterface);
            }
        };
    }

    @ActivityScope
    @Provides
    IMixLandingPresenter provideMixLandingPresenter(MixLandingPresenter mixLandingPresenter) {
        return mixLandingPresenter;
    }
}
