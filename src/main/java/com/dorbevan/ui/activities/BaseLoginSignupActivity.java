/*
 * Base for login and signup screens: it reports itself as a login activity so
 * BaseActivity.onResume does not start the launch intent while the user is logged out, logs a
 * background event on each pause, and routeAfterLogin finishes with RESULT_OK and an empty intent
 * so the calling activity learns that login succeeded.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.app.BackgroundEvent;
import com.dorbevan.manager.UserManager;

public abstract class BaseLoginSignupActivity extends BaseActivity {

    public UserManager userManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = new UserManager(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default back transition with a fade in and fade out.
        overridePendingTransition(R.anim.fade_in_300, R.anim.fade_out_300);
    }

    @Override
    public void onPause() {
        super.onPause();
        new BackgroundEvent(this.getPageName()).log(getDorbevanApp());
    }

    public void routeAfterLogin() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isLoginActivity() {
        return true;
    }

}
