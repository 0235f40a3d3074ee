package com.dorbevan.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.ui.listeners.AlertDialogDismissListener;

/**
 * Yes/No dialog that reports the choice to its host activity. The host must implement
 * AlertDialogDismissListener, or onAttach throws ClassCastException.
 */
public class BaseDialogFragment extends DialogFragment {

    // Use this instance of the interface to deliver action events
    private AlertDialogDismissListener mListener;

    /**
     * Set title and message before the dialog is built; fields never set stay null when passed to
     * the builder.
     */
    private String mTitle;
    private String mMessage;

    public void setTitle(String title) {
        mTitle = title;
    }
    public void setMessage(String message) {
        mMessage = message;
    }


    // Override the Fragment.onAttach() method to instantiate the AlertDialogDismissListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AlertDialogDismissListener so we can send events to the host
            mListener = (AlertDialogDismissListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AlertDialogDismissListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("mTitle");
            mMessage = savedInstanceState.getString("mMessage");
        }
        // setStyle must be called before onCreateDialog to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mMessage", mMessage);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialog;
        // The builder constructor that takes a theme exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_8tracks_Dialog_NoBackground);
        }
        else
        {
            dialog = new AlertDialog.Builder(getActivity());
        }

        dialog.setMessage(mMessage)
        .setTitle(mTitle)
        .setCancelable(true)
        .setPositiveButton(DorbevanApp.getInstance().getString(R.string.Yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Send the positive button event back to the host activity
                mListener.onPositive();
                // The host is notified before the dialog closes, for both buttons.
                dismiss();
            }})
        .setNegativeButton(DorbevanApp.getInstance().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Send the negative button event back to the host activity
                mListener.onNegative();
                dismiss();
            }
        });

        return dialog.create();

    }
}
