/*
 * Shows a dialog that explains why a permission is needed before asking the system for it.
 * newInstance stores the permission and a request code in the fragment arguments, so both survive
 * recreation. onCreateDialog picks the message from the permission. OK starts the system request
 * and Cancel closes the dialog.
 */
package com.dorbevan.ui.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;

public class RequestPermissionDialogFragment extends BaseDialogFragment {

	private static final String PAGE_NAME = "RequestPermissionDialogFragment";

	private static final String PERMISSION = "permission";
	private static final String REQUEST_CODE = "request_code";

	public static RequestPermissionDialogFragment newInstance(@NonNull String permission, int requestCode) {
		RequestPermissionDialogFragment fragment = new RequestPermissionDialogFragment();
		Bundle args = new Bundle();

		args.putString(PERMISSION, permission);
		args.putInt(REQUEST_CODE, requestCode);
		fragment.setArguments(args);

		return fragment;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String permission = getArguments().getString(PERMISSION);
		final int requestCode = getArguments().getInt(REQUEST_CODE);

		int contentId;
		// Storage permissions get their own message and any other permission gets the default one.
		// A switch on a null String throws NullPointerException, so the argument must be set.
		switch (permission) {
			case Manifest.permission.READ_EXTERNAL_STORAGE:
				contentId = R.string.permission_read_external_storage;
				break;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				contentId = R.string.permission_write_external_storage;
				break;
			default:
				contentId = R.string.permission_default;
				break;
		}

		return new MaterialDialog.Builder(getActivity())
				.title(R.string.permission_title)
				.content(contentId)
				.negativeText(android.R.string.cancel)
				.positiveText(android.R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// The request goes through the activity, so its permission result carries
						// requestCode and reaches the activity.
						ActivityCompat.requestPermissions(
								getActivity(),
								new String[] {permission},
								requestCode
						);
					}
					@Override
					public void onNegative(MaterialDialog dialog) {
						// Only Cancel dismisses here; OK leaves closing to the dialog library.
						dismiss();
					}
				}).build();
	}
	@Override
	protected EventObject getPageViewEvent() {
		// Page-view event used by the base dialog for tracking.
		return new PageViewEvent(PAGE_NAME);
	}
}
