/*
 * Shows a one-field screen where the user enters an email address and asks for a password-reset
 * message. Each text change enables the button only when the trimmed entry is non-empty. The
 * button, or the keyboard's send action, calls sendEmail, which passes the trimmed address to
 * UserManager.forgotPassword. An OK reply with a body shows a confirmation dialog whose OK button
 * notifies the host activity through OnForgotPasswordFragmentListener; a 403 shows an
 * invalid-email dialog, and a network hard failure shows a network error dialog.
 */
package com.dorbevan.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.helpers.AlignmentTextWatcher;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.ui.dialogs.RecoverPasswordSentDialogBuilder;

import timber.log.Timber;

public class ForgotPasswordFragment extends BaseLoginFragment{
    private EditText mEmail;
    private Button mButton;

    /**
     * Cast from the host activity in onActivityCreated. If the activity does not implement the
     * interface, the cast failure is only logged and this field stays null.
     */
    private OnForgotPasswordFragmentListener mFragmentListener;

    private UserManager userManager;

    /**
     * @return A new instance of fragment ForgotPasswordFragment.
     */
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A ClassCastException here is logged at debug level and not rethrown, so the fragment
            // keeps running without a listener.
            mFragmentListener = (OnForgotPasswordFragmentListener) getActivity();
        } catch (ClassCastException ex){
            Timber.d(ex, "%s must implement OnForgotPasswordFragmentListener", getActivity().getLocalClassName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept across activity re-creation and its onCreate is not called
        // again, so userManager is built once per fragment instance.
        setRetainInstance(true);
        userManager = new UserManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.forgot_password_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmail = (EditText) view.findViewById(R.id.forgot_password_field);
        FontProvider.setFont(FontProvider.Font.REGULAR, mEmail);
        mEmail.addTextChangedListener(new AlignmentTextWatcher(mEmail));
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "  " trims to length 0 and disables the button, while " a " trims to
                // length 1 and enables it. mButton is assigned further down in onViewCreated,
                // before the user can type.
                mButton.setEnabled(s.toString().trim().length()>0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Uses the same rule as the button: only the IME send action with non-blank text
                // sends a request.
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    if (textView.getText().toString() != null && textView.getText().toString().trim().length() > 0){
                        sendEmail();
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling for the
                // IME action still runs.
                return false;
            }
        });

        mButton = (Button) view.findViewById(R.id.forgot_password_btn);
        // Starts disabled because the field starts empty; the watcher above enables it once text
        // is typed.
        mButton.setEnabled(false);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { sendEmail(); }
        });
    }

    private void sendEmail() {
        userManager.forgotPassword(mEmail.getText().toString().trim(), new E8Callback<APIResponseObject>() {
            @Override
            public void success(APIResponseObject apiResponseObject, int status_code) {
                // The dialog appears only for an OK status with a non-null body while the activity
                // is attached and not finishing. Any other success reply shows nothing.
                if (HttpHelper.isOkCode(status_code) && apiResponseObject != null && getActivity() != null && !getActivity().isFinishing()) {
                    new RecoverPasswordSentDialogBuilder(getActivity())
                            .setPositiveText(android.R.string.ok)
                            .setPositiveListener(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    mFragmentListener.onPasswordResetEmailSent();
                                }
                            })
                            .build().show();
                }
            }

            @Override
            public boolean softFailure(APIResponseObject apiResponseObject, int status_code) {
                // Only status 403 gets a dialog here; every other soft-failure code is accepted
                // without any UI.
                switch (status_code){
                    case 403:
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            new ErrorDialogBuilder(getActivity()).create(R.string.invalid_email_title, R.string.invalid_email).show();
                        }
                        break;
                }
                return true;
            }

            @Override
            public boolean hardFailure(int status_code) {
                // isNetworkError comes from the base class, so only failures it counts as network
                // errors produce a dialog.
                if (isNetworkError() && getActivity() != null && !getActivity().isFinishing()){
                    new NetworkErrorDialogBuilder(getActivity()).create().show();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a page view on every resume, not only on first display, under the name from
        // getPageName.
        new PageViewEvent(getPageName()).log(mApp);
    }

    @Override
    public String getPageName() {
        return "forgot password";
    }

    public interface OnForgotPasswordFragmentListener {
        public void onPasswordResetEmailSent();
    }
}
