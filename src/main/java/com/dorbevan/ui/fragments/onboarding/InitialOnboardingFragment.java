/*
 * Inflates the first onboarding page and wires its skip text to the host's onboarding interface so
 * the user can jump straight to login. On scroll, only the base class's title and summary fading
 * applies.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevan.R;

import timber.log.Timber;

/**
 * A {@link com.dorbevan.ui.fragments.onboarding.OnboardingFragmentBase} to animate Initial
 */
public class InitialOnboardingFragment extends OnboardingFragmentBase {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.onboarding_initial_layout, container, false);
        // mInterface comes from the base onCreate, which runs before onCreateView. It stays null
        // when the host does not implement the interface.
        root.findViewById(R.id.skip_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("Clicked 'skip to login' button");
                mInterface.onSkipToLogin();
            }
        });
        return root;
	}

	@Override
	protected void onScrollChange(float scrollOffset) {
		super.onScrollChange(scrollOffset);
	}
}
