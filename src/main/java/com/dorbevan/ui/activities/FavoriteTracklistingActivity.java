/*
 * Hosts the favorite-tracks fragment and adds a refresh button to the action bar that asks the
 * fragment to reload the current user's tracks. On large screens in portrait the menu is hidden
 * both at creation and after a configuration change, where the content view is also set again. A
 * user cancel dismisses the fragment's loading state.
 */
package com.dorbevan.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.ui.activities.base.BaseActivityWithMenu;
import com.dorbevan.ui.fragments.FavoriteTracklistingFragment;

public class FavoriteTracklistingActivity extends BaseActivityWithMenu {
	public View refreshButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(0);
		if (largeScreen
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideMenu();
		}
		
		refreshButton = addActionBarButton(R.drawable.ic_action_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FavoriteTracklistingFragment trackListingFragment = (FavoriteTracklistingFragment) getSupportFragmentManager()
						.findFragmentById(R.id.content_layout_container);
				// The fragment is looked up at click time, so a tap before it is attached does
				// nothing. Any exception from the reload, such as one from a missing current user,
				// is discarded; the reload starts at page 1.
				if (trackListingFragment != null) {
					try {
						trackListingFragment.loadFavoriteTracks(DorbevanApp
								.getInstance().getAppData().currentUser.id, 1, true);
					} catch (Exception e) {
					}
				}

			}
		});
		
		refreshButton.setEnabled(true);
		loadTracklistingFragment();
		setTitle(R.string.favorite_Tracks);

	}

	private void loadTracklistingFragment() {
		try {
			FavoriteTracklistingFragment trackListingFragment = new FavoriteTracklistingFragment();
			trackListingFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_layout_container, trackListingFragment)
					.commit();
		} catch (IllegalStateException e) {
			// If the fragment manager rejects the commit with an IllegalStateException, the trace
			// is printed and no fragment is added.
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (largeScreen) {
			setContentView(0);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				hideMenu();
			}
		}
		// The title is set again after every configuration change, whatever the screen size.
		setTitle(R.string.favorite_Tracks);
	}

	@Override
	public void onUserCancel() {
	FavoriteTracklistingFragment fragment = (FavoriteTracklistingFragment) getSupportFragmentManager()
			.findFragmentById(R.id.content_layout_container);
			fragment.dismissLoading();
	}
}
