/*
 * Signs a user in with a username and password. A tap on the login button, or enter in the
 * password field, closes the keyboard and checks that both trimmed fields are filled. It then
 * sends the request through the user manager while a progress dialog shows. Each attempt builds a
 * new response callback, which first dismisses the progress and then chooses success routing or an
 * error dialog from the HTTP status and the response. The forgot-password link opens the browser
 * screen with that page's URL and title.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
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
import com.dorbevan.model.UserResponse;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.util.HTCEditTextFix;

public class LoginActivity extends LoginSignupBaseActivity {
	private Button loginBtn;
	private EditText usernameField;
	private EditText passwordField;
	private TextView forgotPasswordLink;
	/**
	 * Replaced on every login attempt, so each request gets its own callback instance.
	 */
	private AjaxCallback<UserResponse> loginRequestCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		initUI();
	}

	private void initUI() {
		((DorbevanApp) getApplication()).getTracker().onLoginScreen();
		loginBtn = (Button) findViewById(R.id.login_submit_btn);
		usernameField = (EditText) findViewById(R.id.login_username_field);
		passwordField = (EditText) findViewById(R.id.login_password_field);
		forgotPasswordLink = (TextView) findViewById(R.id.forgot_password_link);
		initEditFields();
		initButtons();
		initCallbacks();
	}

	private void initEditFields() {
		usernameField.addTextChangedListener(new HTCEditTextFix(usernameField));
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only an enter key event starts a login here; an editor action that comes with a
				// null event is ignored.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					closeSoftKeyboard();
					attemptLogin();
				}
				// Returning false leaves the event unconsumed, so the field's default handling
				// still runs.
				return false;
			}

		});
	}

	private void initButtons() {
		this.loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSoftKeyboard();
				attemptLogin();
			}
		});
		this.forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DorbevanApp) getApplication()).getTracker().onForgotPassword();
				Intent i = DorbevanIntentFactory.webBrowserIntent();
				i.putExtra("EXTRA_WEB_URL",
						LoginActivity.this.getString(R.string.url_forgot_password));
				i.putExtra("EXTRA_TITLE", LoginActivity.this
						.getString(R.string.forgot_your_password));
				startActivity(i);
			}
		});
	}

	private void initCallbacks() {
		this.loginRequestCallback = new AjaxCallback<UserResponse>() {
			public void callback(String url, UserResponse response,
					AjaxStatus status) {
				dismissLoading();
				// Success needs status 200, a parsed response and logged_in true. For example, a
				// 200 with logged_in false falls through to the failure branch below.
				if (status.getCode() == 200 && response != null
						&& response.logged_in) {
					routeAfterLogin(response.user_created);
				}else if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
					new NetworkErrorDialogBuilder(LoginActivity.this).create().show();
				} else {
					// Any other status, or a refused login, clears the password and records the
					// failure before the error dialog is shown.
					LoginActivity.this.passwordField.setText("");
					((DorbevanApp) getApplication()).getTracker()
					.loginInFailure();
					new ErrorDialogBuilder(LoginActivity.this)
							.create(R.string.login_error,
									R.string.login_error_message).show();
				}

			}
		};

	}

	private void attemptLogin() {
		if (this.validateLoginFields()) {
			String username = usernameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			showLoading(R.string.logging_in);
			// Rebuilt here so this request does not share a callback with an earlier one.
			initCallbacks();
			this.userManager.login(this, username, password,
					loginRequestCallback);
		} else {
			Toast.makeText(this, R.string.please_fill_all_fields,
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean validateLoginFields() {
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		// Both fields must be non-empty after trimming. A username of only spaces fails, and the
		// caller then shows a toast asking to fill all fields.
		if (username.length() != 0 && password.length() != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onUserCancel() {
		dismissLoading();

	}
}
