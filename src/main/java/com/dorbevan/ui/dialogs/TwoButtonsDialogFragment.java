/*
 * Shows a cancelable two-button dialog and reports the pressed button to an
 * AlertDialogDismissListener. Its title, message and button labels are set through chained setters
 * before it is shown. onSaveInstanceState stores the four texts. onCreateDialog restores them when
 * it gets saved state and, because the listener is not saved, falls back to the host activity if
 * the activity implements the interface. Without any listener, the buttons still close the dialog
 * but report nothing.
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
 * Fluent builder-style dialog with two buttons. Setters return this so calls can be chained.
 * Values live in fields; the texts are also kept in the saved instance state.
 */
public class TwoButtonsDialogFragment extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private AlertDialogDismissListener mListener;
    private String mYesText;
    private String mNoText;

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_YES_TEXT = "yesText";
    private static final String KEY_NO_TEXT = "noText";

    public TwoButtonsDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    public TwoButtonsDialogFragment setMessage(String message) {
        mMessage = message;
        return this;
    }

    public TwoButtonsDialogFragment setYesText(String yesText) {
        mYesText = yesText;
        return this;
    }

    public TwoButtonsDialogFragment setNoText(String noText) {
        mNoText = noText;
        return this;
    }

    /**
     * Held only in this field, so it is lost when the fragment is recreated; onCreateDialog then
     * tries the activity instead.
     */
    public TwoButtonsDialogFragment setListener(AlertDialogDismissListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, mTitle);
        outState.putString(KEY_MESSAGE, mMessage);
        outState.putString(KEY_YES_TEXT, mYesText);
        outState.putString(KEY_NO_TEXT, mNoText);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(KEY_TITLE);
            mMessage = savedInstanceState.getString(KEY_MESSAGE);
            mYesText = savedInstanceState.getString(KEY_YES_TEXT);
            mNoText = savedInstanceState.getString(KEY_NO_TEXT);
            // An activity that does not implement the interface leaves mListener null, so button
            // presses are then silent.
            if (mListener == null && getActivity() instanceof AlertDialogDismissListener) {
                mListener = (AlertDialogDismissListener) getActivity();
            }
        }
        // Null labels fall back to the Yes and No string resources and are written back into the
        // fields, so the next save stores the resolved text instead of null.
        if (mYesText == null) {
            mYesText = getString(R.string.Yes);
        }
        if (mNoText == null) {
            mNoText = getString(R.string.No);
        }

        builder.content(mMessage).title(mTitle).cancelable(true).positiveText(mYesText).negativeText(mNoText).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                if (mListener != null) {
                    mListener.onPositive();
                }
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {
                if (mListener != null) {
                    mListener.onNegative();
                }
            }
        });
        return builder.build();
    }
}
