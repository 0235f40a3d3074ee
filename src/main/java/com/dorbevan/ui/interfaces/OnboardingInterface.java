/*
 * Onboarding callbacks: skip to login, and screen rectangles of the profile and overview images.
 */
package com.dorbevan.ui.interfaces;

import android.graphics.Rect;

public interface OnboardingInterface {
	
	public void onSkipToLogin();

	public void onProfileImageLocationKnown(Rect r);

	public void onOverviewImageLocationKnown(Rect r);

}
