/*
 * Runs the combined login and sign-up screen: two forms in one layout, flipped between by an
 * animation, each sending its trimmed fields to DorbevanAPI once none of them is blank. Two
 * request listeners, built once in onCreate and shared by the form buttons, the Enter key handlers
 * and the Facebook buttons, drive a single shared progress dialog and either open MainTabActivity
 * or show an error dialog. A launch intent carrying EXTRA_SIGNUP opens straight onto the sign-up
 * form through a zero-length flip.
 */
package com.dorbevan.activity;

import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.animation.FlipAnimator;
import com.dorbevan.api.APIRequestTaskListener;
import com.dorbevan.api.DorbevanAPI;
import com.dorbevan.model.LoginResponse;
import com.dorbevan.model.SignupResponse;

public class LoginSignUpActivity extends BaseActivity { 

    private RelativeLayout screenFlipper;
    private View loginView;
    private View signupView;
    
    private Button gotoSignupBtn;
    private Button gotoLoginBtn;
    private Button gotoMusicBtn;
    
    private Button signupBtn;
    private Button loginBtn;
    
    private EditText usernameField;
    private EditText passwordField;
    
    private EditText usernameSignupField;
    private EditText passwordSignupField;
    private EditText emailSignupField;
    
    private View facebookLoginBtn;
    private View facebookSignupBtn;
    
    private TextView forgotPasswordLink;
    
    private ProgressDialog loadingDialog;
    
    /**
     * Created by initLoginRequestListeners during onCreate, so the buttons and key handlers that
     * use them must not fire before that call; both Facebook buttons reuse the login listener.
     */
    private APIRequestTaskListener<LoginResponse> loginRequestListener;
    private APIRequestTaskListener<SignupResponse> signupRequestListener;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_signup_view);

		screenFlipper = (RelativeLayout) findViewById(R.id.login_signup_flipper);	
		loginView = findViewById(R.id.login_view);
		signupView = findViewById(R.id.signup_view);
		
		gotoSignupBtn = (Button) findViewById(R.id.goto_signup_btn);
		gotoLoginBtn = (Button) findViewById(R.id.goto_login_btn);
		gotoMusicBtn = (Button) findViewById(R.id.login_skip_btn);		
		
		loginBtn = (Button) findViewById(R.id.login_submit_btn);
		signupBtn = (Button) findViewById(R.id.signup_submit_btn);
		
		usernameField = (EditText) findViewById(R.id.login_username_field);
		passwordField = (EditText) findViewById(R.id.login_password_field);
		
		usernameSignupField = (EditText) findViewById(R.id.signup_username_field);
		passwordSignupField = (EditText) findViewById(R.id.signup_password_field);
		emailSignupField = (EditText) findViewById(R.id.signup_email_field);
		
		forgotPasswordLink = (TextView) findViewById(R.id.forgot_password_link);
		
		facebookLoginBtn = (View) findViewById(R.id.facebook_login_button);
		facebookSignupBtn = (View) findViewById(R.id.facebook_signup_button);
		
		initEditFields();
		initButtons();
		// The listeners are set up after the click handlers are attached, which is harmless
		// because no click can be delivered before onCreate returns.
		initLoginRequestListeners();
				
		// Only the presence of the extra matters, not its value; duration 0 makes the switch to
		// the sign-up form immediate.
		if (getIntent().hasExtra("EXTRA_SIGNUP")) {
			flipScreens();
		}
				
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Every activity result is passed on to DorbevanApp.facebook.authorizeCallback, whatever
    	// its request code.
    	DorbevanApp.facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	overridePendingTransition(R.anim.push_up_in, R.anim.activity_hold_in);
    	DorbevanApp.GAtracker.trackPageView("/android/login");
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Closes any loading dialog still showing when the activity leaves the foreground;
		// dismissLoading tolerates the case where none exists.
		dismissLoading();
		overridePendingTransition(R.anim.activity_hold_out, R.anim.push_down_out);
	}
	
	private void initEditFields() {
		
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Acts only on the Enter key-down event; editor actions that arrive with a null
				// event, or as key-up, are ignored. Returning false leaves the default handling in
				// place.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					closeKeyboard();
					attemptLogin();
				}				
				return false;
			}
		});
		
		passwordSignupField.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					closeKeyboard();
					attemptSignup();
				}				
				return false;
			}
		});
	}
	
	private void closeKeyboard() {
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The password field's window token serves the whole window, so this also hides the
		// keyboard when the sign-up form is focused.
		in.hideSoftInputFromWindow(passwordField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void initButtons() {
		
		gotoSignupBtn.getBackground().setColorFilter(getResources().getColor(R.color.green_button), PorterDuff.Mode.MULTIPLY);
		gotoSignupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both goto buttons call the same toggle; flipScreens decides the direction from
				// which form is visible, so either button just swaps the forms over 500 ms.
				flipScreens(500);
			}
		});
		
		gotoLoginBtn.getBackground().setColorFilter(getResources().getColor(R.color.green_button), PorterDuff.Mode.MULTIPLY);
		gotoLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipScreens(500);
			}
		});
		
		gotoMusicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainTabView();
			}
		});
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    // Same steps as closeKeyboard, done inline before the login attempt.
			    in.hideSoftInputFromWindow(passwordField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				attemptLogin();
			}
		});
		
		signupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    in.hideSoftInputFromWindow(passwordField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				attemptSignup();
			}
		});
		
		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the reset page from a string resource in whatever app handles ACTION_VIEW
				// for that URI.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_password_url)));
				startActivity(browserIntent);
			}
		});
		
		facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});
		
		facebookSignupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-up through Facebook goes through the same login request and listener as the
				// Facebook login button.
				loginWithFacebook();
			}
		});
	}
	
	private void initLoginRequestListeners() {
		loginRequestListener = new APIRequestTaskListener<LoginResponse>() {
			
			@Override
			public void onRequestStart() {
				showLoading();
			}
			
			@Override
			public void onRequestComplete(int statusCode, LoginResponse result) {
				// The dialog is dismissed before the status is checked, so it closes on success
				// and on failure alike.
				dismissLoading();
				
				// Only HTTP 200 counts as a successful login; any other status clears the password
				// and shows the generic login error.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					
					DorbevanApp.GAtracker.trackEvent("User", "Login", null, 1);
					gotoMainTabView();
				}
				else {
					
					passwordField.setText("");
					showDialog(R.string.error, R.string.login_error);
				}
			}

			@Override
			public void onRequestCancel() {
				dismissLoading();
			}

			@Override
			public void onRequestError(int statusCode) {
				// runOnUiThread makes sure the dialog and field changes run on the main thread; if
				// the caller is already there, the block runs at once.
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
						passwordField.setText("");
						showDialog(R.string.error, R.string.login_error);
					};
				});
			}
		};
		
		signupRequestListener = new APIRequestTaskListener<SignupResponse>() {

			@Override
			public void onRequestStart() {
				showLoading();
			}

			@Override
			public void onRequestComplete(int statusCode, SignupResponse result) {
				dismissLoading();
				
				// Sign-up succeeds only on HTTP 201. For 422 the message shown is the
				// validation_errors string from the response body, so result must be non-null
				// there; every other status gets the generic error.
				if (statusCode == HttpURLConnection.HTTP_CREATED) {

					DorbevanApp.GAtracker.trackEvent("User", "Login", null, 1);
					gotoMainTabView();
				}
				else if (statusCode == 422) {
					showDialog(R.string.error, result.validation_errors);
				}
				else {
					showDialog(R.string.error, R.string.login_error);
				}
			}

			@Override
			public void onRequestCancel() {
				dismissLoading();
			}

			@Override
			public void onRequestError(int statusCode) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
						showDialog(R.string.error, R.string.login_error);					
					};
				});
			}
		};
	}
	
	private void loginWithFacebook() {
		DorbevanAPI.loginWithFacebook(this, loginRequestListener);
	}
	
	private void attemptLogin() {
		// The check runs on trimmed text, so a password of only spaces counts as empty and gets
		// the fill-all-fields dialog instead of a request.
		if (validateLoginFields()) {
			
			String username = usernameField.getText().toString().trim();
			// The password is trimmed too: entering " abc " sends "abc".
			String password = passwordField.getText().toString().trim();
			
			DorbevanAPI.login(loginRequestListener, username, password);
		}
		else {
			showDialog(R.string.error, R.string.please_fill_all_fields);
		}
	}
	
	private void attemptSignup() {
		// All three sign-up fields must be non-blank after trimming; the email is checked only for
		// being non-empty, not for its format.
		if (validateSignupFields()) {
			
			String username = usernameSignupField.getText().toString().trim();
			String password = passwordSignupField.getText().toString().trim();
			String email = emailSignupField.getText().toString().trim();
			
			DorbevanAPI.signup(signupRequestListener, username, password, email);
		}
		else {
			showDialog(R.string.error, R.string.please_fill_all_fields);
		}
	}
	
	private boolean validateLoginFields() {
		
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		
		// Example: username "dj" with password "   " trims to length 0, so false is returned.
		if (username.length() == 0 || password.length() == 0) {
			return false;
		}
		return true;
	}
	
	private boolean validateSignupFields() {
		
		String username = usernameSignupField.getText().toString().trim();
		String password = passwordSignupField.getText().toString().trim();
		String email = emailSignupField.getText().toString().trim();
		
		if (username.length() == 0 || password.length() == 0 || email.length() == 0) {
			return false;
		}
		return true;
	}
	
	private void gotoMainTabView() {
		Intent i = new Intent(getApplicationContext(), MainTabActivity.class);
		// finish() takes this screen out of the back stack, so pressing back in the tab screen
		// does not return to login; startActivity still runs normally after it.
		finish();
		startActivity(i);
	}
	
	private void flipScreens() {
		flipScreens(0);
	}
	
	private void flipScreens(int duration) {
		// The flip pivots on the centre of the sign-up view, e.g. (240, 400) for a 480 by 800
		// view. If loginView is GONE the animator is reversed before it starts.
		FlipAnimator animator = new FlipAnimator(loginView, signupView, signupView.getWidth() / 2, signupView.getHeight() / 2, duration);
		if (loginView.getVisibility() == View.GONE)
		    animator.reverse();
		screenFlipper.startAnimation(animator);
	}
	
	private void showDialog(int titleResource, int messageResource) {
		// Dialogs are built only while isActive is true; otherwise the message is dropped without
		// a dialog.
		if (isActive) {
			new AlertDialog.Builder(this)
		    .setTitle(titleResource)
		    .setMessage(messageResource)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            dialog.dismiss();
		        }
		    })
		    .create().show();
		}
	}
	
	/**
	 * Variant for messages that arrive as plain text from the server, such as sign-up validation
	 * errors.
	 */
	private void showDialog(int titleResource, String message) {
		if (isActive) {
			new AlertDialog.Builder(this)
		    .setTitle(titleResource)
		    .setMessage(message)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            dialog.dismiss();
		        }
		    })
		    .create().show();
		}
	}
	
	private void showLoading() {
		// Replaces the field with a new dialog each time; a request that starts while another
		// dialog is showing leaves only the newest one reachable for dismissal.
		loadingDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
	}
	
	private void dismissLoading() {
		// If no dialog was shown, loadingDialog is null and dismiss throws; the empty catch
		// swallows that and any other exception from dismiss.
		try {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		catch(Exception ex) {
			
		}
	}
}
