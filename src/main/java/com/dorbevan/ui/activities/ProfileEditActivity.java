/*
 * Shows the profile-edit fragment for the user passed in the intent, inside the menu-bearing base
 * layout.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.model.User;
import com.dorbevan.ui.activities.base.BaseActivityWithMenu;
import com.dorbevan.ui.fragments.ProfileEditFragment;

public class ProfileEditActivity extends BaseActivityWithMenu {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(0);


        // With no EXTRA_USER the screen stays empty; nothing is added and the title is left
        // unchanged.
        User user = (User) getIntent().getSerializableExtra("EXTRA_USER");
        if (user != null) {
            setTitle(R.string.edit_profile);
            ProfileEditFragment profileFragment = new ProfileEditFragment();
            // The fragment gets all of the intent's extras, including EXTRA_USER, as its
            // arguments.
            profileFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_layout_container, profileFragment)
                    .commit();
        }
    }
}
