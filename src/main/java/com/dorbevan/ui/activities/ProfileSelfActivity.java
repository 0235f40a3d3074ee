/*
 * Shows the current user's own profile fragment from the user passed in the intent. On large
 * screens the action bar is hidden in landscape, and the layout and fragment are rebuilt whenever
 * the configuration changes, so that orientation is applied again.
 */
package com.dorbevan.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.model.User;
import com.dorbevan.ui.activities.base.BaseActivityWithMenu;
import com.dorbevan.ui.fragments.ProfileSelfFragment;

public class ProfileSelfActivity extends BaseActivityWithMenu {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(0);

        // The action bar is hidden only when the screen is large and the orientation is landscape;
        // every other combination keeps it.
        if (largeScreen) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideActionBar();
            }
        }

        loadProfile();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only large screens rebuild here; on other screens a configuration change leaves the
        // current layout and fragment as they are.
        if (largeScreen) {
            setContentView(0);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideActionBar();
            }

            loadProfile();
        }
    }


    private void loadProfile() {
        // The title is the user's login name; with no EXTRA_USER, nothing is added and the title
        // is left unchanged.
        User user = (User) getIntent().getSerializableExtra("EXTRA_USER");
        if (user != null) {
            setTitle(user.login);
            ProfileSelfFragment profileFragment = new ProfileSelfFragment();
            profileFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets the commit go through even if the activity's state has
            // already been saved, for example when this runs from onConfigurationChanged.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_layout_container, profileFragment)
                    .commitAllowingStateLoss();
        }
    }
}
