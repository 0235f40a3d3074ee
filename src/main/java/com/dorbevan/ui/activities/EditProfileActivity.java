package com.dorbevan.ui.activities;

import com.dorbevan.ui.fragments.BaseFragment;
import com.dorbevan.ui.fragments.EditProfileFragment;

/**
 * Edits the logged-in user's profile; the fragment puts its own done/cancel bar in the toolbar
 * and returns the result to the profile screen.
 */
public class EditProfileActivity extends BaseSingleActivityWithDrawerAndPlayer {

    @Override
    protected BaseFragment createFragment() {
        return new EditProfileFragment();
    }

    @Override
    public String getPageName() {
        return "edit profile";
    }
}
