/*
 * Base for the login and signup screens. onCreate builds a UserManager for the host activity.
 * onActivityCreated binds that activity as the LoginFragmentListener. If the activity does not
 * implement the interface, the failed cast is only logged and mFragmentListener stays null. The
 * progress helpers show and dismiss the shared ProgressDialogFragment through the activity's
 * fragment manager.
 */
package com.dorbevan.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;

import timber.log.Timber;

abstract public class BaseLoginFragment extends BaseFragment {

	@SuppressWarnings("UnusedDeclaration")
	public interface LoginFragmentListener {

		void showLogin();
		void showSignup();
		void showForgottenPassword();

		boolean onSignin();

		void switchToSignup(String email, String password, String fbToken);

		void switchToLogin(String email, String password, String fbToken);

	}

	protected LoginFragmentListener mFragmentListener;
	public UserManager userManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userManager = new UserManager(getActivity());
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			mFragmentListener = (LoginFragmentListener) this.getActivity();
		} catch (ClassCastException e) {
			Timber.d(e, "%s must implement LoginFragmentListener", getActivity().getLocalClassName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * The request is dropped silently when there is no activity or the activity is finishing or
	 * destroyed. Otherwise the message resource id is passed to the shared dialog.
	 */
	public void showProgressDialog(int msgId) {
		if(getActivity() != null && !getActivity().isFinishing()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
				return;
			}

			if(!isInIllegalState()) {
				ProgressDialogFragment.getInstance().showProgressWithMessageId(getActivity().getFragmentManager(),msgId);
			}
		}

	}

	/**
	 * Uses the same guards as showProgressDialog, so a dismiss after the activity has gone does
	 * nothing.
	 */
	public void dismissProgressDialog() {
		if(getActivity() != null && !getActivity().isFinishing()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
				return;
			}

			if(!isInIllegalState()) {
				ProgressDialogFragment.getInstance().dismissLoadingProgress(getActivity().getFragmentManager());
			}
		}
	}

	public void closeSoftKeyboard(){
		// Every exception is caught and printed, so this never throws. That includes a detached
		// fragment and a window where no view has focus, where getCurrentFocus returns null.
		try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);


			if(getActivity() != null && !getActivity().isFinishing()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
