/*
 * Inflates the explore page and, for positive scroll offsets, fades, shrinks and slides the tag
 * cloud left in step with the offset, on top of the title fading that the base class does.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevan.R;

/**
 * A {@link OnboardingFragmentBase} to animate Explore
 */
public class ExploreOnboardingFragment extends OnboardingFragmentBase {

	private View mTagCloudView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.onboarding_explore_layout, container, false);
        mTagCloudView = viewGroup.findViewById(R.id.tag_cloud);
        return viewGroup;
	}

	@Override
	protected void onScrollChange(float scrollOffset) {
		super.onScrollChange(scrollOffset);
        // Negative offsets clamp to zero, so the cloud is left alone on that side. At offset 0.25
        // the cloud gets alpha and scale 0.75 and moves left by a quarter of mFragmentWidth.
        float zoomOut = Math.max(scrollOffset, 0);
        mTagCloudView.setAlpha(1 - zoomOut);
        mTagCloudView.setScaleX(1 - zoomOut);
        mTagCloudView.setScaleY(1 - zoomOut);
        mTagCloudView.setTranslationX(-mFragmentWidth * (zoomOut));
	}
}
