/*
 * Contract a host offers to mix set fragments: it adds and removes sliding-panel slide listeners
 * and paged-visibility listeners, and returns the view that holds ads.
 */
package com.dorbevan.ui.interfaces;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public interface MixSetFragmentListener
{

	public void unregisterOnSlideListener(SlidingUpPanelLayout.PanelSlideListener mSlideListener);

	public void registerOnSlideListener(SlidingUpPanelLayout.PanelSlideListener mSlideListener);

	public void removefragmentVisibilityListener(
			FragmentPageableVisibilityListener pagerContribution);

	View getAdContainer();

	void addfragmentVisibilityListener(FragmentPageableVisibilityListener mFragmentPageableVisibilityListener);
}
