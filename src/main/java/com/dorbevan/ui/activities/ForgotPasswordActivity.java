/*
 * Hosts the forgot-password form in a single-fragment layout and closes when the fragment reports,
 * through its listener interface, that the reset email has gone out.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseLoginSignupActivity
        implements ForgotPasswordFragment.OnForgotPasswordFragmentListener{

    protected Fragment createFragment() {
        return ForgotPasswordFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_activity_layout);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_container);
        // Adds the fragment only when the container is empty, so recreation does not stack a
        // second copy.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.content_container, fragment)
                    .commit();

        }
        configureRootViewPadding(findViewById(R.id.root), false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so these fade and slide-down animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
        closeSoftKeyboard();
    }

    @Override
    public void onPasswordResetEmailSent() {
        // Called by the fragment once the reset email is sent, and closes the screen.
        finish();
    }

    @Override
    public String getPageName() {
        return "forgot password";
    }
}
