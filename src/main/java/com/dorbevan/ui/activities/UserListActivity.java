/*
 * Shows either the followers or the followed users of one user. The list type and user id are read
 * from the launching intent before super.onCreate runs, so they are already set when the base
 * class does its setup. createFragment picks the fragment from the type and passes the user id as
 * an argument.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevan.ui.fragments.BaseListFragment;
import com.dorbevan.ui.fragments.UserFollowersFragment;
import com.dorbevan.ui.fragments.UserFollowingFragment;

public class UserListActivity extends BaseSingleListActivityWithDrawerAndPlayer {
	
	private int mType;
	private int mUserId;

    @Override
    public void onUserCancel() {
        super.onUserCancel();
        // Besides the base cancel handling, hides the indeterminate progress indicator.
        setSupportProgressBarIndeterminateVisibility(false);
    }
	
	@Override
	protected BaseListFragment createFragment() {
		// 1 lists followers, 2 lists followed users
		if (mType == 1) {
            BaseListFragment f = UserFollowersFragment.newInstance(this);
            Bundle args = new Bundle();
            args.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
            f.setArguments(args);
            return f;
		}
		else if (mType == 2) {
            BaseListFragment f = UserFollowingFragment.newInstance(this);
            Bundle args = new Bundle();
            args.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
            f.setArguments(args);
            return f;
		}
    	// Any other type returns null, including 0, which is the default when the type extra is
    	// missing.
    	return null;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		
		if (intent != null) {
			// Missing extras leave both values at 0.
			mType = intent.getIntExtra("com.8tracks.EXTRA_TYPE_OF_USER_LIST", 0);
			mUserId = intent.getIntExtra("com.dorbevan.EXTRA_USER_ID", 0);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
    public String getPageName(){
        return "do_not_track";
    }
}
