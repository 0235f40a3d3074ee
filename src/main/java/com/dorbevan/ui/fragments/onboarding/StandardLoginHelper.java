/*
 * Runs a username, email and password form that switches between logging in and signing up, and
 * submits it through UserManager. setViews must be called first: it wires the text watchers, the
 * click and editor listeners and the request callbacks. Both modes share the same fields and the
 * mUsernameAvailable flag. In signup mode a username edit schedules a debounced availability check
 * through a Handler, and the reply counts only if the field still holds the text that was checked.
 * The request callbacks end loading, log auth events, and then either report sign-in to the
 * SocialLoginInterface or show field errors or dialogs.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.app.AuthAttemptEvent;
import com.dorbevan.api.tracking.events.app.AuthFailureEvent;
import com.dorbevan.api.tracking.events.app.AuthSuccessEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.SignupResponse;
import com.dorbevan.commons.model.youtube.UsernameAvailabilityCheck;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.helpers.FormValidator;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.util.HTCEditTextFix;

import java.util.Locale;

public class StandardLoginHelper {

	private final DorbevanApp mApp;
	private final AppCompatActivity mActivity;
	/**
	 * Each username keystroke in signup mode cancels the pending check and reschedules it this
	 * many milliseconds ahead. Typing "a", "ab", "abc" within that window sends one request, for
	 * "abc".
	 */
	public static final int DELAY_BETWEEN_KEYSTROKES_IN_MILLIS = 500;

	/**
	 * Set to true on every username edit in signup mode and overwritten by the availability reply;
	 * the signup button needs it, the login button ignores it.
	 */
	private boolean mUsernameAvailable;
	private boolean mInSignupMode;

	private EditText mUsernameEditText;
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private Button mCallToActionButton;
	private TextView mLoginSignupToggleTextView;

	/**
	 * Created lazily by validateUsername. That call comes from UI listeners or setSignupMode, so
	 * the no-argument Handler binds to the looper of that thread.
	 */
	private Handler mHandler;
	/**
	 * Holds only the most recently scheduled check, so clearSearchQuery can cancel it before a new
	 * one is posted.
	 */
	private SearchRunnable mSearchRunnable;

	private final SocialLoginHelper.SocialLoginInterface mSocialLoginInterface;
	private final FormValidator mFormValidator;
	private final UserManager mUserManager;

	/**
	 * Both callbacks are rebuilt by initCallbacks, which runs once from setViews and again before
	 * each login request.
	 */
	private E8Callback<ProfileResponse> loginRequestCallback;
	private E8Callback<SignupResponse> signupRequestCallback;

	/**
	 * Keeps the text as it was when scheduled, so the delayed check queries that snapshot rather
	 * than whatever the field holds when it runs.
	 */
	private class SearchRunnable implements Runnable {

		private final String mNewText;

		public SearchRunnable(String newText) {
			mNewText = newText;
		}

		@Override
		public void run() {
			StandardLoginHelper.this.search(mNewText);
		}

	}

	public StandardLoginHelper(AppCompatActivity activity, SocialLoginHelper.SocialLoginInterface socialLoginInterface) {
		// The application must be an DorbevanApp or this cast throws.
		mApp = (DorbevanApp) activity.getApplication();
		mActivity = activity;
		mSocialLoginInterface = socialLoginInterface;

		mFormValidator = new FormValidator();
		mUserManager = new UserManager(mActivity);
	}

	/**
	 * Must run before setLoginMode, setSignupMode or any submit, since those use the views and
	 * callbacks stored and built here.
	 */
	public void setViews(EditText username, EditText email, EditText password, Button callToAction, TextView loginSignUpToggle) {
		mUsernameEditText = username;
		mEmailEditText = email;
		mPasswordEditText = password;
		mCallToActionButton = callToAction;
		mLoginSignupToggleTextView = loginSignUpToggle;

		initEditFields();
		initButtons();
		initCallbacks();
	}

	private void initEditFields() {
		FontProvider.setFont(FontProvider.Font.REGULAR, mUsernameEditText, mEmailEditText, mPasswordEditText);
		mUsernameEditText.addTextChangedListener(new HTCEditTextFix(mUsernameEditText));
		mEmailEditText.addTextChangedListener(new HTCEditTextFix(mEmailEditText));

		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits only when a KeyEvent with the Enter key code arrives; an editor action
				// with a null event does nothing here. Returning false leaves the action
				// unconsumed, so default handling still runs.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					closeSoftKeyboard();
					if(isInSignupMode()) {
						attemptSignup();
					} else {
						attemptLogin();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Hides the email field and relabels the form for login. Any email text moves into an empty
	 * username field, so an email typed during signup can be used to log in.
	 */
	public void setLoginMode() {
		new PageViewEvent("login").log(mApp);
		mInSignupMode = false;

		mEmailEditText.setVisibility(View.GONE);
		mUsernameEditText.setHint(mActivity.getResources().getString(R.string.login_username_hint));
		mCallToActionButton.setText(mActivity.getResources().getString(R.string.log_in));
		mLoginSignupToggleTextView.setText(mActivity.getResources().getString(R.string.signup_hint));

		if (TextUtils.isEmpty(mUsernameEditText.getText()) && !TextUtils.isEmpty(mEmailEditText.getText())) {
			mUsernameEditText.setText(mEmailEditText.getText());
		}

		// Clearing the email fires its watcher. mInSignupMode is already false at this point, so
		// the login enable rule applies.
		mEmailEditText.setText("");

		checkCallToActionValidity();

	}

	public void setSignupMode() {
		new PageViewEvent("signup").log(mApp);
		mInSignupMode = true;

		mEmailEditText.setVisibility(View.VISIBLE);
		mUsernameEditText.setHint(mActivity.getResources().getString(R.string.signup_username_hint));
		mCallToActionButton.setText(mActivity.getResources().getString(R.string.sign_up));
		mLoginSignupToggleTextView.setText(mActivity.getResources().getString(R.string.login_hint));

		if (!TextUtils.isEmpty(mUsernameEditText.getText())) {
			if (mUsernameEditText.getText().toString().contains("@")) {
				mEmailEditText.setText(mUsernameEditText.getText());
				mUsernameEditText.setText("");
			}
		}

		// A username that is still present and not known to be available is checked at once (no
		// delay), so the button state reflects it quickly after the switch.
		if (!TextUtils.isEmpty(mUsernameEditText.getText()) && mUsernameAvailable==false) {
			validateUsername(mUsernameEditText.getText().toString(), false);
		}

		checkCallToActionValidity();
	}

	public boolean isInSignupMode() {
		return mInSignupMode;
	}

	private void initButtons() {
		mUsernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Availability is reset to true before the debounced check, so until the reply
				// arrives the button depends only on the fields being filled.
				if(isInSignupMode()){
					mUsernameAvailable = true;
					validateUsername(s.toString(), true);
				}
				checkCallToActionValidity();
			}
		});
		mEmailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkCallToActionValidity();
			}
		});
		mPasswordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkCallToActionValidity();
			}
		});
		mLoginSignupToggleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInSignupMode()) {
					setLoginMode();
				} else {
					setSignupMode();
				}
			}
		});

		mCallToActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKeyboard();
				if (isInSignupMode()) {
					attemptSignup();
				} else {
					attemptLogin();
				}
			}
		});
	}

	/**
	 * Lengths are measured after trim, so whitespace-only input counts as empty. Login needs
	 * username and password; signup also needs an email and an available username.
	 */
	private void checkCallToActionValidity() {
		if (isInSignupMode()) {
			mCallToActionButton.setEnabled(mUsernameEditText.getText().toString().trim().length() > 0
					&& mEmailEditText.getText().toString().trim().length() > 0
					&& mPasswordEditText.getText().toString().trim().length() > 0
					&& mUsernameAvailable);
		} else {
			mCallToActionButton.setEnabled(mUsernameEditText.getText().toString().trim().length() > 0
					&& mPasswordEditText.getText().toString().trim().length() > 0);
		}
	}

	private void initCallbacks() {
		loginRequestCallback =  new E8Callback<ProfileResponse>() {
			@Override
			public void success(ProfileResponse response, int statusCode) {
				mSocialLoginInterface.onLoadingEnd();
				// The user is signed in only when the status is OK and the response says
				// logged_in. Any other success ends loading with no message.
				if (HttpHelper.isOkCode(statusCode)) {
					if (response != null && response.logged_in) {
						mApp.getTracker().userLogin();
						new AuthSuccessEvent("login")
							.source("8tracks")
							.newUser(false)
							.log(mApp);
						mSocialLoginInterface.onSignedIn(false);
					}
				}
			}

			@Override
			public boolean hardFailure(int statusCode) {
				// Non-network failures are all logged and shown as bad credentials, whatever the
				// status code.
				if (isNetworkError()) {
					new AuthFailureEvent("login")
							.source("8tracks")
							.error("network error")
							.log(mApp);
					new NetworkErrorDialogBuilder(mActivity).create().show();
				} else {
					mApp.getTracker().loginInFailure();
					new AuthFailureEvent("login")
							.source("8tracks")
							.error("bad credentials")
							.log(mApp);
					new ErrorDialogBuilder(mActivity).create(R.string.login_error, R.string.login_error_message).show();
				}
				mSocialLoginInterface.onLoadingEnd();
				return true;
			}

			@Override
			public boolean softFailure(ProfileResponse response, int statusCode) {
				// Login treats soft failures exactly like hard ones: same events, same dialogs,
				// and it also returns true.
				return hardFailure(statusCode);
			}
		};

		signupRequestCallback = new E8Callback<SignupResponse>() {
			@Override
			public void success(SignupResponse response, int statusCode) {
				mSocialLoginInterface.onLoadingEnd();
				// Needs an OK status, a non-null response and user_created; otherwise only loading
				// ends.
				if (HttpHelper.isOkCode(statusCode) && response != null && response.user_created) {
					mApp.getTracker().signup();
					new AuthSuccessEvent("signup")
							.source("8tracks")
							.newUser(true)
							.log(mApp);
					mSocialLoginInterface.onSignedIn(true);
				}
			}

			@Override
			public boolean hardFailure(int statusCode) {
				// Network errors get the network dialog, all others the generic signup dialog.
				// Loading ends either way. It returns true for every status code.
				if (isNetworkError()) {
					mApp.getTracker().signupFailure("Network Error");
					new AuthFailureEvent("signup")
							.source("8tracks")
							.error("network error")
							.log(mApp);
					new NetworkErrorDialogBuilder(mActivity).create().show();
				} else {
					new ErrorDialogBuilder(mActivity).create(R.string.sign_up_error, R.string.sign_up_error_message).show();
				}
				mSocialLoginInterface.onLoadingEnd();
				return true;
			}

			@Override
			public boolean softFailure(SignupResponse response, int statusCode) {
				// Only a 422 that carries validation_errors is parsed. Every other soft failure
				// gets the generic signup dialog and is logged as an unknown error. Loading ends
				// in both branches and the method returns true.
				if (statusCode == 422
						&& response != null
						&& response.validation_errors != null) {
					mSocialLoginInterface.onLoadingEnd();
					mApp.getTracker().signupFailure(response.validation_errors);
					new AuthFailureEvent("signup")
							.source("8tracks")
							.error(response.validation_errors)
							.log(mApp);
					// The server text is routed by keywords in its lowercase form. "name" with
					// "taken" or "already" marks the username field; "mail" with "use" or
					// "already" marks the email field. Anything else is shown raw in a dialog.
					// Example: "Email is already in use" has no "name", so it lands on the email
					// field.
					if (response.validation_errors.toLowerCase(Locale.getDefault()).contains("name") &&
							(response.validation_errors.toLowerCase(Locale.getDefault()).contains("taken") ||
									response.validation_errors.toLowerCase(Locale.getDefault()).contains("already"))) {
						mUsernameEditText.setError(mActivity.getResources().getString(R.string.error_username_taken));
					} else if (response.validation_errors.toLowerCase(Locale.getDefault()).contains("mail") &&
							(response.validation_errors.toLowerCase(Locale.getDefault()).contains("use") ||
									response.validation_errors.toLowerCase(Locale.getDefault()).contains("already"))) {
						mEmailEditText.setError(mActivity.getResources().getString(R.string.error_email_in_use));
					} else {
						new ErrorDialogBuilder(mActivity).create(R.string.sign_up_error, response.validation_errors).show();
					}
				} else {
					mSocialLoginInterface.onLoadingEnd();
					mApp.getTracker().signupFailure("General Unknown Error");
					new AuthFailureEvent("signup")
							.source("8tracks")
							.error("general unknown error")
							.log(mApp);
					new ErrorDialogBuilder(mActivity).create(R.string.sign_up_error, R.string.sign_up_error_message).show();
				}
				return true;
			}
		};
	}

	/**
	 * Checks run in order and only the first failure is shown. Blank checks use the raw text,
	 * while the email format check uses trimmed text.
	 */
	private void attemptSignup() {
		if (TextUtils.isEmpty(mUsernameEditText.getText())) {
			mUsernameEditText.setError(mActivity.getResources().getString(R.string.error_cannot_be_blank));
		} else if (TextUtils.isEmpty(mEmailEditText.getText())) {
			mEmailEditText.setError(mActivity.getResources().getString(R.string.error_cannot_be_blank));
		} else if (!mFormValidator.isEmailValid(mEmailEditText.getText().toString().trim())) {
			mEmailEditText.setError(mActivity.getResources().getString(R.string.error_email_not_valid));
		} else if (TextUtils.isEmpty(mPasswordEditText.getText())) {
			mPasswordEditText.setError(mActivity.getResources().getString(R.string.error_cannot_be_blank));
		} else if (!mFormValidator.isPasswordLongEnough(mPasswordEditText.getText())) {
			mPasswordEditText.setError(mActivity.getResources().getString(R.string.error_password_too_short));
		} else if (!mFormValidator.isPasswordShortEnough(mPasswordEditText.getText())) {
			mPasswordEditText.setError(mActivity.getResources().getString(R.string.error_password_too_long));
		} else {
			// Clears errors left by earlier attempts, including a username-taken error set by the
			// availability check, before the request starts.
			mEmailEditText.setError(null);
			mUsernameEditText.setError(null);
			mPasswordEditText.setError(null);

			final String username = mUsernameEditText.getText().toString().trim();
			// The password is trimmed too, so " secret " is sent as "secret".
			final String password = mPasswordEditText.getText().toString().trim();
			final String email = mEmailEditText.getText().toString().trim();

			mSocialLoginInterface.onLoadingStart();
			new AuthAttemptEvent("signup")
					.source("8tracks")
					.log(mApp);
			mUserManager.signup(username, password, email, signupRequestCallback);
		}
	}

	/**
	 * An empty query makes no request and just clears the username error. A reply is dropped when
	 * the activity is finishing or the response is null.
	 */
	public void search(final String query) {
		if(TextUtils.isEmpty(query)) {
			mUsernameEditText.setError(null);
		} else {
			new DorbevanApi(mApp).checkUsername(query, new E8Callback<UsernameAvailabilityCheck>() {
				@Override
				public void success(UsernameAvailabilityCheck response, int statusCode) {
					if(mActivity != null && !mActivity.isFinishing() && response != null){
						onUserAvailabilityChanged(query, response.available);
					}
				}
			});
		}
	}

	/**
	 * Compares against the current field text so late replies are ignored. Example: a reply for
	 * "ab" arriving after the user typed "abc" changes nothing.
	 */
	private void onUserAvailabilityChanged(String newText, boolean userIsAvailable) {
		if(!TextUtils.isEmpty(mUsernameEditText.getText()) && mUsernameEditText.getText().toString().equals(newText)) {
			mUsernameAvailable = userIsAvailable;
			mUsernameEditText.setError(userIsAvailable ? null : mActivity.getResources().getString(R.string.error_username_taken));
			checkCallToActionValidity();
		}
	}

	private void clearSearchQuery() {
		if (mHandler != null && mSearchRunnable != null)
			mHandler.removeCallbacks(mSearchRunnable);
	}

	/**
	 * Cancels the pending, not yet started check so at most one is queued. Requests already sent
	 * are not cancelled; onUserAvailabilityChanged filters their replies. delay is true for typing
	 * and false when switching to signup.
	 */
	private void validateUsername(final String username, boolean delay) {
		clearSearchQuery();

		if(mHandler==null)
			mHandler = new Handler();

		mSearchRunnable = new SearchRunnable(username);

		if (delay) {
			mHandler.postDelayed(mSearchRunnable, DELAY_BETWEEN_KEYSTROKES_IN_MILLIS);
		} else {
			mHandler.post(mSearchRunnable);
		}
	}

	/**
	 * Login validates presence and password length but not email format, since the username field
	 * may hold either a name or an email.
	 */
	private void attemptLogin() {
		if (TextUtils.isEmpty(mUsernameEditText.getText())) {
			mUsernameEditText.setError(mActivity.getResources().getString(R.string.error_cannot_be_blank));
		} else if (TextUtils.isEmpty(mPasswordEditText.getText())) {
			mPasswordEditText.setError(mActivity.getString(R.string.error_cannot_be_blank));
		} else if (!mFormValidator.isPasswordLongEnough(mPasswordEditText.getText())) {
			mPasswordEditText.setError(mActivity.getResources().getString(R.string.error_password_too_short));
		} else if (!mFormValidator.isPasswordShortEnough(mPasswordEditText.getText())) {
			mPasswordEditText.setError(mActivity.getResources().getString(R.string.error_password_too_long));
		} else {
			final String username = mUsernameEditText.getText().toString().trim();
			final String password = mPasswordEditText.getText().toString().trim();

			mSocialLoginInterface.onLoadingStart();
			// Replaces both callback fields with new instances before the request, so each login
			// request gets its own callback object.
			initCallbacks(); //start new callback.
			new AuthAttemptEvent("login")
				.source("8tracks")
				.log(mApp);
			mUserManager.login(username, password, loginRequestCallback);
		}
	}

	/**
	 * Hides the keyboard for the focused view. If nothing has focus, getCurrentFocus() returns
	 * null and the resulting exception is caught and printed, so the call does nothing.
	 */
	public void closeSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mActivity != null && !mActivity.isFinishing()) {
				imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declares a single method that reports whether the form is in signup mode.
	 */
	public interface LoginOnboardingInterface {
		boolean isInSignupMode();
	}

}
