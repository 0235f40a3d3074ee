package com.dorbevan.ui.fragments.googleplus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.plus.GooglePlusUtil;

/**
 * Dialog shown when a Google+ sign in error happens.
 */
public final class GooglePlusErrorDialogFragment extends DialogFragment {
	/**
     * Bundle argument error code for constructing the error dialog.
     */
    public static final String ARG_ERROR_CODE = "errorCode";

    /**
     * Bundle argument request code to use when starting resolving the error.
     */
    public static final String ARG_REQUEST_CODE = "requestCode";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Arguments must come from create(). Without them getArguments() is null and this throws.
        return GooglePlusUtil.getErrorDialog(args.getInt(ARG_ERROR_CODE),
                getActivity(), args.getInt(ARG_REQUEST_CODE));
    }

    /**
     * Create a new error dialog instance to be shown.
     */
	public static DialogFragment create(int errorCode, int requestCode) {
		// Codes are kept in the arguments bundle, not in fields, so they survive the fragment
		// being recreated by the system.
		DialogFragment dialogFragment = new GooglePlusErrorDialogFragment();		

        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_CODE, errorCode);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        dialogFragment.setArguments(args);
		return dialogFragment;
	}
}
