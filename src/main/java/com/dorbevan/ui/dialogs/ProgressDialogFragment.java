/*
 * Shows one indeterminate progress dialog under a fixed fragment tag and removes it again. Showing
 * first dismisses whatever fragment holds that tag. It then adds a fresh fragment whose message
 * resource id travels in its arguments. onCreate reads those arguments, and onCreateDialog turns
 * the id into text.
 */
package com.dorbevan.ui.dialogs;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.ui.fragments.BaseDialogFragment;

import timber.log.Timber;

public class ProgressDialogFragment extends BaseDialogFragment {

    /**
     * Each show and dismiss finds the dialog by this tag, so one instance can dismiss a dialog
     * that another instance showed.
     */
    private static final String TAG = "LOADING_FRAGMENT_DIALOG";

    private String mMsg;
    private int mMessageId;

    public static ProgressDialogFragment getInstance() {
        return new ProgressDialogFragment();
    }

    public void showProgressWithMessageId(FragmentManager fm, int messageId) {
        dismissLoadingProgress(fm);

        ProgressDialogFragment newFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("com.dorbevan.EXTRA_MSG_ID", messageId);
        newFragment.setArguments(args);
        try {
            // show can throw IllegalStateException, for example once the activity has saved its
            // state. That case is ignored, and no dialog appears.
            newFragment.show(fm, TAG);
        } catch (IllegalStateException e) {}
    }

    public void showLoadingProgress(FragmentManager fm) {
        showProgressWithMessageId(fm, R.string.loading);
    }

    public void dismissLoadingProgress(FragmentManager fm) {
        try {
            // Runs queued transactions first, so a dialog whose show is still pending can be found
            // by its tag and removed.
            fm.executePendingTransactions();
        } catch (IllegalStateException ex) {
            Timber.e(ex, "Pending transactions could not be executed before dismissing a loading progress dialog");
        }
        final FragmentTransaction ft = fm.beginTransaction();
        final Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        try {
            // Allowing state loss lets the removal go through even after the activity has saved
            // its state.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Timber.e(ex, "Impossible to dismiss a loading progress dialog, the activity was probably destroyed");
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMsg = getArguments().getString("com.dorbevan.EXTRA_MSG");
            mMessageId = getArguments().getInt("com.dorbevan.EXTRA_MSG_ID");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // A positive id wins over any string argument. showLoadingProgress passes
        // R.string.loading, so the text comes from that resource. When the fragment is not added,
        // the text is empty.
        if (mMessageId > 0) {
            if (isAdded()) {
                mMsg = getResources().getString(mMessageId);
            } else {
                mMsg = "";
            }
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
        .content(mMsg)
        .progress(true, 0)
        .build();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }


    @Override
    protected EventObject getPageViewEvent() {
        return new PageViewEvent("do_not_track");
    }
}
