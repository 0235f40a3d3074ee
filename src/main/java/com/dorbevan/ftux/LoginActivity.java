/*
 * Hosts the login onboarding fragment as the single screen, without an action bar. When login
 * completes it chooses the next screen, starts it and finishes itself, and it forwards activity
 * results to the fragment.
 */
package com.dorbevan.ftux;

import android.app.Fragment;
import android.content.Intent;

import com.dorbevan.commons.model.User;
import com.dorbevan.ui.activities.BaseSingleActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.fragments.onboarding.LoginOnboardingFragment;

public class LoginActivity extends BaseSingleActivity implements LoginOnboardingFragment.OnLoginListener {
    /**
     * Kept so activity results can be handed to the fragment.
     */
    private Fragment fragment;

    @Override
    protected Fragment createFragment() {
        fragment = LoginOnboardingFragment.newInstance(null);
        return fragment;
    }

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    public void onLogin(User loggedUser, boolean wasInterrupted) {
        Intent nextScreenIntent;
        // An interrupted login continues to rich onboarding; otherwise the user goes home.
        if (wasInterrupted) { // Go to the rich onboarding activity
            nextScreenIntent = DorbevanIntentFactory.richOnboardingIntent(this);
        } else {
            nextScreenIntent = DorbevanIntentFactory.homeIntent(this);
        }
        // If the target activity is already in the task, the activities above it are cleared.
        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextScreenIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the fragment exists the result goes only to it and super is skipped.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isLoginActivity() {
        return true;
    }

    @Override
    public String getPageName() {
        return "ftux";
    }
}
