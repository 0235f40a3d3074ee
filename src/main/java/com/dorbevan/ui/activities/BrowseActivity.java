/*
 * Shows the tag-browsing screen from a layout that holds the browse fragment; a user cancel stops
 * that fragment's loading progress.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.ui.activities.base.BaseActivityWithActionbar;
import com.dorbevan.ui.fragments.BrowseFragment;

public class BrowseActivity extends BaseActivityWithActionbar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_activity);
		setTitle(R.string.browse_by_tag);
	}

	@Override
	public void onUserCancel() {
		// The fragment is found by its layout id and is expected to exist once the content view is
		// set.
		BrowseFragment fragment = (BrowseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_browse_activity);
		fragment.stopLoadingProgress();
	}
}
