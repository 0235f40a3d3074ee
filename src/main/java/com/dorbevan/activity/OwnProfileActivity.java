/*
 * Extends ProfileActivity's start: it logs a page view under the user's id when a user is loaded,
 * and always hides the follow button.
 */
package com.dorbevan.activity;

import android.view.View;

import com.dorbevan.DorbevanApp;

public class OwnProfileActivity extends ProfileActivity {

    @Override
    public void onStart() {
        super.onStart();

        if (mUser != null) {
            DorbevanApp.GAtracker.trackPageView("/android/own-profile/" + mUser.id);
        }

        followBtn.setVisibility(View.GONE);
    }

}
