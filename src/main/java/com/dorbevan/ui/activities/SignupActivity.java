/*
 * Collects a username, password and email on the signup screen and checks that none is blank. It
 * then sends them through userManager.signup with one shared AJAX callback. The submit button and
 * a hardware Enter key-down in the password field both close the keyboard and call attemptSignup.
 * attemptSignup shows a loading indicator before the request. The callback dismisses it first,
 * then picks an outcome from the HTTP status: account created, field validation errors, network
 * failure, or a generic error dialog. initCallbacks must run before any signup attempt, because
 * attemptSignup passes the callback field as it stands at that moment.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.SignupResponse;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.util.HTCEditTextFix;
import com.dorbevan.util.Logger;

import java.net.HttpURLConnection;

public class SignupActivity extends LoginSignupBaseActivity {

    private EditText usernameSignupField;
    private EditText passwordSignupField;
    private EditText emailSignupField;
    private Button signupBtn;
    /**
     * Built once in initCallbacks and reused for every signup request made from this screen.
     */
    private AjaxCallback<SignupResponse> signupRequestCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_view);
        initUI();
    }

    /*******************
     * Initialization
     ******************/
    private void initUI() {
        ((DorbevanApp) getApplication()).getTracker()
                .onSignupScreen();

        // These lookups must come before the init calls below, which attach listeners to these
        // views.
        signupBtn = (Button) findViewById(R.id.signup_submit_btn);
        usernameSignupField = (EditText) findViewById(R.id.signup_username_field);
        passwordSignupField = (EditText) findViewById(R.id.signup_password_field);
        emailSignupField = (EditText) findViewById(R.id.signup_email_field);

        initEditFields();
        initButtons();
        initCallbacks();
    }

    private void initEditFields() {
        emailSignupField.addTextChangedListener(new HTCEditTextFix(emailSignupField));
        
        passwordSignupField
                .setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only a physical Enter key-down submits. Soft-keyboard actions arrive
                        // with a null event or a different key and fall through. The key-up of the
                        // same press is ignored, so one press sends one request.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            closeSoftKeyboard();
                            attemptSignup();
                        }
                        // Returning false leaves the action unconsumed, so the field's default
                        // handling still runs after a submit.
                        return false;
                    }
                });
    }

    private void initButtons() {
        signupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSoftKeyboard();
                attemptSignup();
            }
        });
    }

    private void initCallbacks() {
        signupRequestCallback = new AjaxCallback<SignupResponse>() {
            @Override
            public void callback(String url, SignupResponse response, AjaxStatus status) {

                dismissLoading();
                // Success needs all three: status 201, a parsed body, and user_created true. A 201
                // with a null body or with user_created false falls through to the generic error
                // branch.
                if (status.getCode() == HttpURLConnection.HTTP_CREATED && response != null
                        && response.user_created) {
                    // This always passes true, since the branch is only reached when user_created
                    // is set.
                    routeAfterLogin(response.user_created);
                } else if (status.getCode() == 422
                        && response != null && response.validation_errors != null) {
                    // Reached on status 422 with a body carrying validation_errors. Those errors
                    // are logged, tracked as a signup failure and shown in the dialog. A 422
                    // without them drops to the generic branch.
                    Logger.i("AT CALL BACK SIGNUP WITH UNPROCESSABLE ENTITY: "
                            + response.validation_errors);
                    dismissLoading();
                    ((DorbevanApp) getApplication()).getTracker()
                            .signupFailure();
                    new ErrorDialogBuilder(SignupActivity.this).create(R.string.sign_up_error,
                            response.validation_errors).show();
                } else if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                    // NETWORK_ERROR is AQuery's code for a request that got no HTTP response at
                    // all.
                    new NetworkErrorDialogBuilder(SignupActivity.this).create().show();
                } else {
                    // Generic Error
                    new ErrorDialogBuilder(SignupActivity.this).create(R.string.sign_up_error,
                            R.string.sign_up_error_message).show();
                }
            }
        };
    }

    /*******************
     * UI / Controller
     ******************/

    private void attemptSignup() {
        // The fields are read again here, trimmed the same way as in validation, so the values
        // sent match the ones that were checked; for example "  bob " is sent as "bob".
        if (validateSignupFields()) {
            final String username = usernameSignupField.getText().toString().trim();
            final String password = passwordSignupField.getText().toString().trim();
            final String email = emailSignupField.getText().toString().trim();

            // Loading is shown before the request, so the callback's dismissLoading has something
            // to close.
            showLoading(R.string.signing_up);
            userManager.signup(SignupActivity.this, username, password, email,
                    signupRequestCallback);
        } else {
            // Shown when any field is blank after trimming; no request is made in that case.
            Toast.makeText(SignupActivity.this, R.string.please_fill_all_fields,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false if any of the three fields is empty or only whitespace; for example an email
     * of "   " trims to length 0. No format check is made on any field.
     */
    private boolean validateSignupFields() {
        boolean valid = true;
        final String username = usernameSignupField.getText().toString().trim();
        final String password = passwordSignupField.getText().toString().trim();
        final String email = emailSignupField.getText().toString().trim();

        // Validating all fields present - checking for a valid String value of
        // them
        if (username.length() == 0 || password.length() == 0 || email.length() == 0) {
            valid = false;
        }

        return valid;
    }

    @Override
    public void onUserCancel() {
        // Called through UserCancelRequestListener; here it only closes the loading indicator.
        dismissLoading();
    }
}
