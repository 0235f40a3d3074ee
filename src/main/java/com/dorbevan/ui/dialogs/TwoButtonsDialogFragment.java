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
 * Values live only in fields.
 */
public class TwoButtonsDialogFragment extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private AlertDialogDismissListener mListener;
    private String mYesText;
    private String mNoText;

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

    public TwoButtonsDialogFragment setListener(AlertDialogDismissListener listener) {
        mListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // Null button texts fall back to the Yes/No resources. They are written back to the
        // fields, so later creations reuse them.
        if (mYesText == null) {
            mYesText = getString(R.string.Yes);
        }
        if (mNoText == null) {
            mNoText = getString(R.string.No);
        }

        builder.content(mMessage).title(mTitle).cancelable(true).positiveText(mYesText).negativeText(mNoText).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                // The listener is optional. Without one, button clicks are not reported.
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
