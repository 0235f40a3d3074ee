/*
 * Lets a caller get social and standard login helpers by passing only their callback interfaces;
 * the implementation supplies everything else the helpers are built with.
 */
package com.dorbevan.landing;

import com.dorbevan.ui.fragments.onboarding.SocialLoginHelper;
import com.dorbevan.ui.fragments.onboarding.StandardLoginHelper;

public interface LoginHelperFactory {
    SocialLoginHelper createSocialLoginHelper(StandardLoginHelper.LoginOnboardingInterface onboardingInterface,
                                              SocialLoginHelper.SocialLoginInterface socialLoginInterface);
    StandardLoginHelper createStandardLoginHelper(SocialLoginHelper.SocialLoginInterface socialLoginInterface);
}
