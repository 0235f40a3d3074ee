package com.dorbevan.ui.activities;

import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.BaseFragment;
import com.dorbevan.ui.fragments.FindFriendsFragment;

/**
 * Suggested users to follow, with the buttons that open the Facebook and Google friend lists.
 */
public class FindFriendsActivity extends BaseSingleActivityWithDrawerAndPlayer {

    @Override
    protected BaseFragment createFragment() {
        return FindFriendsFragment.newinstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_find_friends_title);
    }

    @Override
    public String getPageName() {
        return "find friends";
    }
}
