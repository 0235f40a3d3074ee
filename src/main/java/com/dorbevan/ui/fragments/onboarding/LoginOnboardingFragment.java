/*
 * Hosts the account page of onboarding, where a social helper and a standard form helper do the
 * sign-in and report back through the two callback interfaces this fragment implements. The
 * helpers are built in onCreate from the host activity and only get their views in onViewCreated,
 * which then switches the form to signup mode. Loading callbacks show and hide a shared progress
 * dialog, and onSignedIn hands the logged-in user to the host activity or falls back to opening
 * home.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.application.factory.KahunaUserCredentialsFactory;
import com.dorbevan.commons.model.User;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;
import com.kahuna.sdk.Kahuna;

public class LoginOnboardingFragment extends OnboardingFragmentBase
		implements SocialLoginHelper.SocialLoginInterface, StandardLoginHelper.LoginOnboardingInterface {

	private PendingIntent mPendingIntent;

	/**
	 * With null args, no arguments bundle is set at all.
	 */
	public static LoginOnboardingFragment newInstance(Bundle args) {
		LoginOnboardingFragment fragment = new LoginOnboardingFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	private SocialLoginHelper mSocialLoginHelper;
	private StandardLoginHelper mStandardLoginHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.onboarding_account_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The helpers already exist here because onCreate runs before the view is created. The
		// casts assume these layout ids hold these widget types.
		mSocialLoginHelper.setFacebookButton((Button) view.findViewById(R.id.facebook_button));
		mSocialLoginHelper.setGoogleButton(view.findViewById(R.id.sign_in_button));
		mStandardLoginHelper
				.setViews((EditText) view.findViewById(R.id.login_username_email_field),
						(EditText) view.findViewById(R.id.login_email_field),
						(EditText) view.findViewById(R.id.login_password_field),
						(Button) view.findViewById(R.id.login_submit_btn),
						(TextView) view.findViewById(R.id.signupToggleText));

		view.findViewById(R.id.forgot_password_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = DorbevanIntentFactory.forgotPassword(getContext());
				getActivity().startActivity(intent);
			}
		});


		// Runs after the form views are handed over, so the helper can apply the mode to them.
		// Each time the view is created, the form starts in signup mode.
		mStandardLoginHelper.setSignupMode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSocialLoginHelper = new SocialLoginHelper((AppCompatActivity) getActivity(), this, this);
		mStandardLoginHelper = new StandardLoginHelper((AppCompatActivity) getActivity(), this);
	}

	@Override
	public void onLoadingStart() {
		// Skipped when isInIllegalState reports a missing, finishing or destroyed activity, so the
		// dialog is not touched through a dead activity's fragment manager.
		if (!isInIllegalState()) {
			ProgressDialogFragment.getInstance().showProgressWithMessageId(getActivity().getFragmentManager(), R.string.logging_in);
		}
	}

	@Override
	public void onLoadingEnd() {
		if (!isInIllegalState()) {
			ProgressDialogFragment.getInstance().dismissLoadingProgress(getActivity().getFragmentManager());
		}
	}

	@Override
	public void onSignedIn(boolean isSignup) {
		// Does nothing unless the app data already marks the user as logged in.
		if (mApp.getAppData().loggedIn) {
			mApp.fetchPushNotificationSettings();
			onLoadingEnd();
			User user = mApp.getAppData().currentUser;

			// Any failure from the SDK login is swallowed so it cannot stop the handoff below.
			try {
				Kahuna mKahuna = Kahuna.getInstance();
				mKahuna.login(KahunaUserCredentialsFactory.create(user));
			} catch (Exception e) {
				// Not much we can do about it
			}

			if (isAdded()) {
				// A host implementing OnLoginListener decides what follows the login. Otherwise
				// home is opened and the current activity is finished.
				if (getActivity() != null && getActivity() instanceof OnLoginListener) {
					((OnLoginListener) getActivity()).onLogin(user, isSignup);
				} else { // Fallback when the activity doesn't handle the login itself
					startActivity(DorbevanIntentFactory.homeIntent(getContext()));
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mSocialLoginHelper.unregisterListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes straight to the social helper, and super is not called.
		mSocialLoginHelper.handleOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean isInIllegalState() {
		if (getActivity() != null && getActivity().isFinishing()) {
			return true;
		}
		if (getActivity() != null) {
			// With a live, non-finishing activity, only API 17 and up can check isDestroyed, so
			// earlier versions report false. A null activity falls through to true.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed();
		}
		return true;
	}

	@Override
	public boolean isInSignupMode() {
		return mStandardLoginHelper.isInSignupMode();
	}

	/**
	 * Left empty without calling super, so this page neither animates nor fades its title on
	 * scroll.
	 */
	@Override
	protected void onScrollChange(float scrollOffset) {

	}

	public interface OnLoginListener {
		public void onLogin(User user, boolean isSignup);
	}
}
