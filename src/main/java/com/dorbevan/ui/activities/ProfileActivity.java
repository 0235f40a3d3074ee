/*
 * Shows one user's profile list. The user is identified by an id or login from the launching
 * Intent, and the logged-in user's id is the fallback when there is no Intent.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.ProfileListFragment;

import timber.log.Timber;

public class ProfileActivity extends BaseSingleListActivityWithDrawerAndPlayer {
	private String mTitle;
	private int mUserId;
	private String mUserLogin;
	private ProfileListFragment mFragment;

	/**
	 * The fragment is built once and cached, so onRequestPermissionsResult forwards to the same
	 * instance that createFragment returned.
	 */
	@Override protected ProfileListFragment createFragment() {
		if (mFragment == null) {
			mFragment = ProfileListFragment.newInstance(this, mUserId, mUserLogin);	
		}	
		return mFragment;
	}
	
	@Override public void onUserCancel() {
		super.onUserCancel();
		// Make sure the progress bar is hidden on cancellation
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * The fields are filled before super.onCreate runs, because createFragment builds the fragment
	 * from mUserId and mUserLogin.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		if (i != null) {
			mUserId = i.getIntExtra("com.dorbevan.EXTRA_USER_ID", 0);
			mUserLogin = i.getStringExtra("com.dorbevan.EXTRA_USER_LOGIN");
			mTitle = i.getStringExtra("com.dorbevan.EXTRA_TITLE");
		} else {
			if (getDorbevanApp().getAppData().loggedIn && getDorbevanApp().getAppData().currentUser != null) {
				Timber.e("Warning: No Intent passed to Profile, using Logged user");
				mUserId = getDorbevanApp().getAppData().currentUser.id;				
			}
		}
		// An id of 0 is the default when the extra is absent, so with no login either there is no
		// user to show.
		if (mUserId == 0 && mUserLogin == null){
			Timber.e("WARNING: No UserID or LOGIN in ProfileActivity, finishing activity.");
			finish();
		}
		super.onCreate(savedInstanceState);
		setTitle(mTitle == null ? "" : mTitle);
	}

	/**
	 * Back first closes a fullscreen gallery image and only otherwise leaves the activity.
	 */
	@Override public void onBackPressed() {
		ProfileListFragment fragment = (ProfileListFragment) getFragmentManager().findFragmentById(R.id.content_container);
		if (fragment.getImageGalleryInterface().isFullscreen()) {
			fragment.getImageGalleryInterface().hideGalleryImage();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override public String getPageName() {
		return "do_not_track";
	}

}
