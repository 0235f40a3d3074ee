package com.dorbevan.ui.fragments.onboarding;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The error and request codes travel in the arguments bundle, so onCreateDialog can read them
 * again after the fragment is recreated.
 */
public class GoogleErrorDialogFragment extends DialogFragment {

	private static final String DIALOG_ERROR = "dialog_error";
	private static final String DIALOG_REQ_CODE = "req_code";
	private DialogInterface.OnDismissListener mDismissListener;

	// create a GoogleErrorDialogFragment showing the errorCode
	public static GoogleErrorDialogFragment getInstance(final int errorCode, final int requestCode) {
		GoogleErrorDialogFragment dialogFragment = new GoogleErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		args.putInt(DIALOG_REQ_CODE, requestCode);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the error code and retrieve the appropriate dialog
		int errorCode = getArguments().getInt(DIALOG_ERROR);
		int requestCode = getArguments().getInt(DIALOG_REQ_CODE);
		return GooglePlayServicesUtil.getErrorDialog(errorCode,
				this.getActivity(), requestCode);
	}

	/**
	 * The listener comes only from this class's show overload. If it is missing, no listener
	 * hears of the dismissal.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mDismissListener != null) {
			mDismissListener.onDismiss(dialog);
		}
	}

	/**
	 * The listener is kept in a field, not the bundle, so a fragment the system recreates has
	 * none.
	 */
	public void show(FragmentManager fragmentManager, String tag, DialogInterface.OnDismissListener dismissListener) {
		mDismissListener = dismissListener;
		super.show(fragmentManager, tag);
	}
}
