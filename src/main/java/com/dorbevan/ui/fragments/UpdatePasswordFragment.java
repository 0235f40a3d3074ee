/*
 * Lets the user set a new password authorised by a token passed in the fragment arguments. A text
 * watcher shared by both fields recomputes whether they match, applies length checks, and enables
 * the button only when they match and pass those checks. The mismatch error is delayed through a
 * handler until typing pauses, and onStop cancels any pending check. Submitting calls
 * UserManager.updatePassword; on success the user data is stored and the activity finishes with
 * RESULT_OK. Failures show a network-error dialog or, for a 401, an invalid-token dialog.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.helpers.FormValidator;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;

public class UpdatePasswordFragment extends BaseFragment {

    /**
     * In milliseconds, so 2000 means the mismatch error appears two seconds after the last edit.
     */
    private static final long TEXT_COMPARE_DELAY = 2000;

    private String mToken;
    private Button mUpdateButton;
    private EditText mPassword;
    private EditText mPasswordRepeat;
    private UserManager userManager;
    /**
     * Recomputed by the watcher on every edit and read by the delayed check, the button click and
     * the keyboard send action.
     */
    private boolean mPasswordsMatch;
    private Handler mDelayedHandler;
    private FormValidator mFormValidator;

    private final Runnable mTextCompareRunnable = new Runnable() {
        @Override
        public void run() {
            // Flags only the repeat field, and only when it is non-empty, so an untouched repeat
            // field shows no error.
            if (!mPasswordsMatch && !TextUtils.isEmpty(mPasswordRepeat.getText())) {
                mPasswordRepeat.setError(getResources().getString(R.string.error_password_mismatch));
            }
        }
    };

    /**
     * Attached to both fields, so editing either one recomputes the match and the button state.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each field is left-aligned while it holds text and centered while empty.
            if (!TextUtils.isEmpty(mPassword.getText())) {
                mPassword.setGravity(Gravity.LEFT);
            } else {
                mPassword.setGravity(Gravity.CENTER);
            }
            if (!TextUtils.isEmpty(mPasswordRepeat.getText())) {
                mPasswordRepeat.setGravity(Gravity.LEFT);
            } else {
                mPasswordRepeat.setGravity(Gravity.CENTER);
            }

            // Both sides are trimmed, so "abc " and "abc" count as a match; updatePassword also
            // sends the trimmed text.
            mPasswordsMatch = mPasswordRepeat.getText().toString().trim()
                    .equals(mPassword.getText().toString().trim());
            // The length error is shown only when the passwords match. Length is checked on the
            // untrimmed text, and the too-short message takes priority over too-long.
            if (!TextUtils.isEmpty(mPassword.getText()) && mPasswordsMatch && (!mFormValidator.isPasswordLongEnough(mPassword.getText()) || !mFormValidator.isPasswordShortEnough(mPassword.getText()))) {
                mUpdateButton.setEnabled(false);
                if (!mFormValidator.isPasswordLongEnough(mPassword.getText())) {
                    mPassword.setError(getResources().getString(R.string.error_password_too_short));
                } else {
                    mPassword.setError(getResources().getString(R.string.error_password_too_long));
                }
            } else if (!TextUtils.isEmpty(mPassword.getText())) {
                mUpdateButton.setEnabled(mPasswordsMatch);
                // Removing before posting restarts the two-second countdown on every keystroke, so
                // the error waits for a pause in typing.
                mDelayedHandler.removeCallbacks(mTextCompareRunnable);
                mDelayedHandler.postDelayed(mTextCompareRunnable, TEXT_COMPARE_DELAY);
            } else {
                // An empty first field disables the button, whatever the repeat field holds.
                mUpdateButton.setEnabled(false);
            }
        }
    };

    public static UpdatePasswordFragment newInstance(String token, Context context) {
        Bundle args = new Bundle();
        // The token travels in the arguments so it is available again in onCreate after the
        // fragment is recreated.
        args.putString("com.dorbevan.user_token", token);
        UpdatePasswordFragment f = new UpdatePasswordFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so the token, UserManager, handler and validator survive
        // configuration changes while views are rebound in onViewCreated.
        setRetainInstance(true);
        mToken = getArguments().getString("com.dorbevan.user_token");
        userManager = new UserManager(getContext());
        mDelayedHandler = new Handler();
        mFormValidator = new FormValidator();
    }
    @Override
    public void onStop() {
        // Cancels a pending mismatch check so it cannot set an error on the fields after the
        // fragment stops.
        mDelayedHandler.removeCallbacks(mTextCompareRunnable);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_password_layout, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPassword = (EditText) view.findViewById(R.id.update_password_field);
        mPasswordRepeat = (EditText) view.findViewById(R.id.update_password_repeat_field);
        FontProvider.setFont(FontProvider.Font.REGULAR, mPassword, mPasswordRepeat);
        mPassword.addTextChangedListener(textWatcher);
        mPasswordRepeat.addTextChangedListener(textWatcher);

        mPasswordRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send submits only when the button is enabled, reusing the watcher's validation;
                // returning false lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND && mUpdateButton.isEnabled()) {
                    updatePassword();
                }

                return false;
            }
        });

        mUpdateButton = (Button) view.findViewById(R.id.update_password_btn);
        // Stays disabled until the text watcher enables it.
        mUpdateButton.setEnabled(false);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecks only for a non-empty field and a match; the length rules apply through
                // the button's enabled state.
                if (mPassword.getText().toString() != null && mPasswordRepeat.getText().toString() != null
                        && !TextUtils.isEmpty(mPassword.getText()) && mPasswordsMatch) {
                    updatePassword();
                }
            }
        });
    }

    private void updatePassword() {
        String password = mPassword.getText().toString().trim();
        userManager.updatePassword(password, mToken, new E8Callback<ProfileResponse>() {
            @Override
            public void success(ProfileResponse profileResponse, int code) {
                // Needs an OK status code and a non-null body; anything else is silently ignored.
                if (HttpHelper.isOkCode(code) && profileResponse != null) {
                    // The application user is updated even when the activity is gone, while the
                    // remaining UI work requires a live activity.
                    userManager.updateApplicationUser(profileResponse.user);

                    if(getActivity() != null && !getActivity().isFinishing()) {
                        userManager.updateSidebarAndHomeData(profileResponse.trunk);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
            @Override
            public boolean hardFailure(int statusCode) {
                // The dialog appears only for network errors with a live activity, and the method
                // returns true in every case.
                if (isNetworkError() && getActivity() != null && !getActivity().isFinishing()) {
                    NetworkErrorDialogBuilder builder = new NetworkErrorDialogBuilder(getContext());
                    builder.create().show();
                }
                return true;
            }

            @Override
            public boolean softFailure(ProfileResponse data, int statusCode) {
                // Only status 401 shows the invalid-token dialog; other soft failures show
                // nothing.
                if (statusCode == 401 && getActivity() != null && !getActivity().isFinishing()) {
                    new ErrorDialogBuilder(getContext()).create(R.string.invalid_token_title, R.string.invalid_token).show();
                }
                return true;
            }
        });
    }

    @Override
    public String getPageName() {
        return "temp update password";
    }
}
