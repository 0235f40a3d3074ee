/*
 * Runs Facebook and Google sign-in from onboarding buttons, then trades the provider credential
 * for a backend profile through UserManager. A button click logs an attempt event and sets the two
 * provider flags. It then rebuilds the social tracker for that provider and either reuses an
 * existing session or starts the provider's login flow. Facebook backend responses go to
 * mLoginRequestCallback, and Google success responses are forwarded to it, so both providers share
 * one success path. The host activity must forward its activity results to handleOnActivityResult
 * and call unregisterListeners when it is done with the helper.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.events.app.AuthAttemptEvent;
import com.dorbevan.api.tracking.events.app.AuthFailureEvent;
import com.dorbevan.api.tracking.events.app.AuthSuccessEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.controllers.social.SocialFriendsFactory;
import com.dorbevan.controllers.social.SocialTrackerBuilder;
import com.dorbevan.helpers.GoogleAuthHelper;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.List;

import timber.log.Timber;

/**
 * Implementing OnConnectionFailedListener lets the Google client built in the constructor report
 * connection failures here, and they are handled like a failed sign-in.
 */
public class SocialLoginHelper implements GoogleApiClient.OnConnectionFailedListener {

	private final DorbevanApp mApp;
	private final AppCompatActivity mActivity;
	private final UserManager userManager;
	private final SimpleFacebook mSimpleFacebook;
	private final SocialLoginInterface mSocialLoginInterface;
	private final StandardLoginHelper.LoginOnboardingInterface mLoginOnboardingInterface;
	/**
	 * Each button click replaces this with a provider-specific tracker; until then, failure paths
	 * use the tracker built without a social type.
	 */
	private SocialTrackerBuilder.SocialTracker socialTracker;
	private GoogleAuthHelper mGoogleAuthHelper;

	/**
	 * The delegate is what SimpleFacebook holds, so unregisterListeners can detach
	 * mFacebookLoginListener by clearing the delegate's target.
	 */
	private OnLoginListenerDelegate mFacebookListenerDelegate = new OnLoginListenerDelegate();
	private Button mFacebookButton;
	private View mGoogleButton;
	/**
	 * At most one of these flags is true after a click. The shared callback tags events "google+"
	 * only when mAttemptingGoogleAuth is set and "facebook" otherwise, so responses that come
	 * before any click are tagged facebook.
	 */
	private boolean mAttemptingFacebookAuth;
	private boolean mAttemptingGoogleAuth;

	public SocialLoginHelper(AppCompatActivity activity,
							 StandardLoginHelper.LoginOnboardingInterface loginOnboardingInterface,
							 SocialLoginInterface socialLoginInterface) {
		// The activity's application must be an DorbevanApp, or this cast throws
		// ClassCastException.
		mApp = (DorbevanApp) activity.getApplication();
		this.mActivity = activity;

		userManager = new UserManager(mActivity);

		this.mSocialLoginInterface = socialLoginInterface;

		this.mLoginOnboardingInterface = loginOnboardingInterface;

		socialTracker = new SocialTrackerBuilder(mApp.getTracker()).build();

		mGoogleAuthHelper = GoogleAuthHelper.newInstanceForSignIn(activity, this);
		mSimpleFacebook = SimpleFacebook.getInstance(mActivity);

	}

	/**
	 * Only the Facebook listener is detached here; the Google result callbacks and
	 * mLoginRequestCallback stay attached.
	 */
	public void unregisterListeners() {
		mFacebookListenerDelegate.setOnLoginListener(null);
	}

	public void setFacebookButton(Button facebookButton) {
		mFacebookButton = facebookButton;
		mFacebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The attempt event's mode comes from isInSignupMode at click time; for example,
				// in signup mode it logs "signup" with source "facebook".
				new AuthAttemptEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login").source("facebook").log(mApp);
				mAttemptingGoogleAuth = false;
				mAttemptingFacebookAuth = true;
				socialTracker = new SocialTrackerBuilder(mApp.getTracker(), SocialFriendsFactory.SocialType.FACEBOOK).build();
				socialTracker.onStartScreen();
				socialTracker.connect();
				// With a live Facebook session the login dialog is skipped and the token goes
				// straight to the backend; otherwise onLogin in mFacebookLoginListener later calls
				// linkFacebookAndE8.
				if (!mSimpleFacebook.isLogin()) {
					mFacebookListenerDelegate.setOnLoginListener(mFacebookLoginListener);
					mSimpleFacebook.login(mFacebookListenerDelegate);
				} else {
					linkFacebookAndE8();
				}
			}
		});
	}

	public void setGoogleButton(View googleButton) {
		mGoogleButton = googleButton;

		// Only a SignInButton gets a size; any other View is used as it is.
		if (mGoogleButton instanceof SignInButton) {
			((SignInButton) mGoogleButton).setSize(SignInButton.SIZE_STANDARD);
		}

		mGoogleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AuthAttemptEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login").source("google+").log(mApp);
				mAttemptingFacebookAuth = false;
				mAttemptingGoogleAuth = true;
				socialTracker = new SocialTrackerBuilder(mApp.getTracker(), SocialFriendsFactory.SocialType.GOOGLE_PLUS).build();
				socialTracker.onStartScreen();
				socialTracker.connect();
				// Silent sign-in is tried first, and the user is prompted only when it fails.
				final OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleAuthHelper.getGoogleApiClient());
				if (opr.isDone()) {
					// Cached credentials: the result is available immediately.
					Timber.d("Got cached sign-in");
					GoogleSignInResult result = opr.get();
					if (result.isSuccess()) {
						handleGoogleSignInResult(result);
					} else {
						// signIn runs only inside the sign-out callback, so the interactive
						// sign-in starts after the client has finished signing out.
						mGoogleAuthHelper.signOut().setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(@NonNull Status status) {
								mGoogleAuthHelper.signIn();
							}
						});
					}
				} else {
					// Otherwise wait for the silent sign-in to finish asynchronously.
					mSocialLoginInterface.onLoadingStart();
					// This callback ends the loading state that was started just above before it
					// inspects the result, so start and end stay paired on both outcomes.
					opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
						@Override
						public void onResult(GoogleSignInResult result) {
							mSocialLoginInterface.onLoadingEnd();
							if (result.isSuccess()) {
								handleGoogleSignInResult(result);
							} else {
								mGoogleAuthHelper.signOut().setResultCallback(new ResultCallback<Status>() {
									@Override
									public void onResult(@NonNull Status status) {
										mGoogleAuthHelper.signIn();
									}
								});
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Any request code other than RC_SIGN_IN is passed to SimpleFacebook, so the activity can
	 * forward every result here without filtering.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GoogleAuthHelper.RC_SIGN_IN) { // Google sign-in request code
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleGoogleSignInResult(result);
		} else if (mActivity != null) {
			mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void handleGoogleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			// Signed in with Google; log in to the backend with the server auth code.
			GoogleSignInAccount acct = result.getSignInAccount();
			// The server auth code is what gets sent to the backend.
			String code = acct.getServerAuthCode();
			mSocialLoginInterface.onLoadingStart();

			// A hard failure with any code, or a soft failure with status 400, goes to
			// handleGoogleSignInFailure. Any other soft failure, such as 401, falls to the default
			// E8Callback handling. Unlike the Facebook path, a network error here shows the
			// generic login error instead of the network dialog.
			userManager.loginWithGooglePlus(mActivity, new E8Callback<ProfileResponse>() {
				@Override
				public void success(ProfileResponse aProfileResponse, int responseCode) {
					mLoginRequestCallback.success(aProfileResponse, responseCode);
				}

				@Override
				public boolean hardFailure(int code) {
					handleBadCredentials();
					return true;
				}

				protected void handleBadCredentials() {
					Timber.d("Error logging in");
					handleGoogleSignInFailure();
				}

				@Override
				public boolean softFailure(ProfileResponse response, int statusCode) {
					if (statusCode == 400) {
						handleBadCredentials();
						return true;
					}
					// Status codes other than 400 are left to the base class, so no tracker
					// failure or failure event is logged here for them.
					return super.softFailure(response, statusCode);
				}
			}, code, true);
		} else {
			handleGoogleSignInFailure();
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		handleGoogleSignInFailure();
	}

	/**
	 * This is reached from a failed sign-in result, a rejected backend login and a connection
	 * failure. Each path shows the generic error dialog and ends loading, even if loading was
	 * never started.
	 */
	private void handleGoogleSignInFailure() {
		socialTracker.failure("Bad Credentials");
		reportGoogleLoginfailure();
		new ErrorDialogBuilder(mActivity).create(R.string.login_error, R.string.login_error_message).show();
		mSocialLoginInterface.onLoadingEnd();
	}

	private void linkFacebookAndE8() {
		if (mActivity != null) {
			mSocialLoginInterface.onLoadingStart();
			// With no Facebook access token, null is passed as the token and the backend decides
			// the outcome.
			userManager.loginWithFacebook(mActivity,
					mLoginRequestCallback,
					mSimpleFacebook.getAccessToken() != null ? mSimpleFacebook.getAccessToken().getToken() : null, true);
		}
	}

	private void reportGoogleLoginfailure() {
		new AuthFailureEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login").source("google+").log(mApp);
	}

	/**
	 * Failure, exception and cancel all log a failure event, end loading and reject the tracker
	 * connection; only onLogin goes on to the backend.
	 */
	private final OnLoginListener mFacebookLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			reportFailure();
		}

		@Override
		public void onException(Throwable throwable) {
			reportFailure();
		}

		@Override
		public void onLogin(String s, List<Permission> list, List<Permission> list1) {
			linkFacebookAndE8();
		}

		@Override
		public void onCancel() {
			reportFailure();
		}

		protected void reportFailure() {
			new AuthFailureEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login").source("facebook").log(mApp);
			mSocialLoginInterface.onLoadingEnd();
			socialTracker.rejectConnection();
		}
	};
	/**
	 * This callback is shared by both providers, which is why each event reads
	 * mAttemptingGoogleAuth to choose its source.
	 */
	E8Callback<ProfileResponse> mLoginRequestCallback = new E8Callback<ProfileResponse>() {

		@Override
		public boolean hardFailure(int aReturnCode) {
			// Network errors and other hard failures are reported and shown here. True is returned
			// for every code.
			if (isNetworkError()) {
				socialTracker.failure("Network Error");
				mSocialLoginInterface.onLoadingEnd();
				new AuthFailureEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login")
						.source(mAttemptingGoogleAuth ? "google+" : "facebook")
						.error("network error").log(mApp);
				if (mActivity != null) {
					new NetworkErrorDialogBuilder(mActivity).create().show();
				}
			} else {
				socialTracker.failure("Bad Credentials");
				mSocialLoginInterface.onLoadingEnd();
				new AuthFailureEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login")
						.source(mAttemptingGoogleAuth ? "google+" : "facebook")
						.error("bad credentials").log(mApp);
				if (mActivity != null) {
					new ErrorDialogBuilder(mActivity).create(R.string.login_error, R.string.login_error_message).show();
				}
			}
			return true;
		}

		@Override
		public boolean softFailure(ProfileResponse aProfileResponse, int returnCode) {
			// When the server sends an errors string, it is used as the tracker reason, the event
			// error and the dialog message; otherwise the generic bad-credentials text is used.
			if (aProfileResponse != null && aProfileResponse.errors != null) {
				socialTracker.failure(aProfileResponse.errors);
				new AuthFailureEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login")
						.source(mAttemptingGoogleAuth ? "google+" : "facebook")
						.error(aProfileResponse.errors).log(mApp);
				if (mActivity != null) {
					new ErrorDialogBuilder(mActivity).create(R.string.login_error, aProfileResponse.errors).show();
				}
			} else {
				socialTracker.failure("Bad Credentials");
				new AuthFailureEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login")
						.source(mAttemptingGoogleAuth ? "google+" : "facebook")
						.error("bad credentials").log(mApp);
				if (mActivity != null) {
					new ErrorDialogBuilder(mActivity).create(R.string.login_error, R.string.login_error_message).show();
				}
			}
			// Loading ends after either branch, and true is returned whatever the status code.
			mSocialLoginInterface.onLoadingEnd();
			return true;
		}

		@Override
		public void success(ProfileResponse aProfileResponse, int returnCode) {
			mSocialLoginInterface.onLoadingEnd();
			// All three checks must pass: an OK code, a body and logged_in. Otherwise loading ends
			// but no tracker call, success event or onSignedIn follows.
			if (HttpHelper.isOkCode(returnCode) && aProfileResponse != null && aProfileResponse.logged_in) {
				if (aProfileResponse.user_created) {
					socialTracker.signup();
				} else {
					socialTracker.userLogin();
				}
				// user_created selects signup or login on the tracker and is passed to the event
				// and to onSignedIn.
				boolean newUser = aProfileResponse.user_created;
				new AuthSuccessEvent(mLoginOnboardingInterface.isInSignupMode() ? "signup" : "login").source(mAttemptingGoogleAuth ? "google+" : "facebook").newUser(newUser).log(mApp);
				mSocialLoginInterface.onSignedIn(aProfileResponse.user_created);
			}
		}

	};

	/**
	 * onLoadingStart and onLoadingEnd bracket the backend calls, and onSignedIn reports whether
	 * the backend created a new account.
	 */
	public interface SocialLoginInterface {
		void onLoadingStart();

		void onSignedIn(boolean userCreated);

		void onLoadingEnd();
	}

}
