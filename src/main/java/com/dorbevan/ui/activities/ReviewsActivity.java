/*
 * Shows the reviews list for one mix whose id comes from the launching Intent. Back, or going to
 * the playing mix's page, can close it with a flip animation.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.ui.fragments.ReviewsFragment;

public class ReviewsActivity extends BaseSingleListActivityWithDrawerAndPlayer {
	
	private int mMixId;
	private boolean mFlipBack;
	 
	@Override protected ReviewsFragment createFragment() {		
		return ReviewsFragment.newInstance(this, mMixId);
	}

	@Override public String getPageName() {
		return "comment dialog";
	}
	
	/**
	 * The id is read before super.onCreate so createFragment can use it; a missing extra leaves it
	 * at 0.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		if (i != null) {
			mMixId = i.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0);
			mFlipBack = i.getBooleanExtra("com.8tracks.EXTRA_FLIP_BACK", false);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * When the active mix is the one these reviews belong to, this activity finishes with the flip
	 * animation instead of the default handling.
	 */
	@Override public void onMusicPlayerRequestingMixpage() {
		MixSetsController controller = getMixSetsController(); 
		if (controller.getActiveMix() != null && controller.getActiveMix().id == mMixId) {
			finish();
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
		} else {
			super.onMusicPlayerRequestingMixpage();
		}
	}
	
	/**
	 * The flip animation is applied only when the launcher asked for it. It is set after
	 * super.onBackPressed, which finishes the activity.
	 */
	@Override public void onBackPressed() {
		if (mFlipBack) {
			super.onBackPressed();
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
		} else {
			super.onBackPressed();
		}
	}
}
