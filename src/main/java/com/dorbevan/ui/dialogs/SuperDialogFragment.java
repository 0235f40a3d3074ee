/*
 * Shows a cancelable Yes/No confirmation and forwards the pressed button to the host activity,
 * which must implement AlertDialogDismissListener. The caller sets title and message before the
 * dialog is shown. onSaveInstanceState writes them under the "title" and "message" keys and
 * onCreate reads them back, so a recreated fragment builds the same text again in onCreateDialog.
 * The listener is not saved; it is taken from the activity again on every onCreate.
 */
package com.dorbevan.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.ui.listeners.AlertDialogDismissListener;

/**
 * Yes/No confirmation dialog that reports the chosen button to its host activity. Title and
 * message must be set before the dialog is created; they are kept in the saved state, so a
 * recreated dialog shows them again.
 */
public class SuperDialogFragment extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private AlertDialogDismissListener mListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mMessage = savedInstanceState.getString("message");
        }

        try {
            // Taking the listener from the activity on each onCreate rebinds it after recreation.
            // A host of the wrong type fails at once with an exception that names that activity.
            mListener = (AlertDialogDismissListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement AlertDialogDismissListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // Because the callback handles only the two buttons, closing the dialog by cancelling it
        // calls neither listener method.
        builder
                .content(mMessage)
                .title(mTitle)
                .cancelable(true)
                .positiveText(R.string.Yes)
                .negativeText(R.string.No)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        mListener.onNegative();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mListener.onPositive();
                    }
                });

        return builder.build();
    }
}
