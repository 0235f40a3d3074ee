/*
 * Base class for the login and signup screens. In onCreate it gives subclasses a UserManager,
 * holds the one progress dialog used by showLoading and dismissLoading, dismisses that dialog on
 * destroy, and offers routeAfterLogin to restart the login/signup screen with an optional new-user
 * flag.
 */
package com.dorbevan.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.activities.base.BaseActivity;

public class LoginSignupBaseActivity extends BaseActivity {

    /**
     * Only the most recently shown dialog is tracked, so a second showLoading replaces the
     * reference to the first.
     */
    private ProgressDialog loadingDialog;

    protected UserManager userManager;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must call super.onCreate before using userManager, because it is only set
        // here.
        userManager = new UserManager(getApplicationContext());
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so that no dialog stays attached to the window being
        // destroyed.
        dismissLoading();
        super.onDestroy();
    }


    /**
     * Clears screens above the login/signup screen, marks the new-user flow when newUser is true,
     * and closes this screen.
     */
    protected void routeAfterLogin(boolean newUser) {
        Intent i = DorbevanIntentFactory.loginSignUpIntent();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (newUser) {
            i.putExtra("EXTRA_NEW_USER_FLOW", true);
        }

        dismissLoading();

        startActivity(i);
        finish();
    }


    protected void showLoading(int messageResourceId) {
        loadingDialog = ProgressDialog.show(this, null, getResources().getString(messageResourceId));
    }

    protected void dismissLoading() {
        try {
            // With no dialog showing, this throws a NullPointerException, which the empty catch
            // swallows, so calling it at any time is harmless.
            loadingDialog.dismiss();
            loadingDialog = null;
        } catch (Exception e) {
        }
    }

}
