/*
 * Shows a dialog with an optional title, a required message and an OK button. Both resource ids
 * are passed through fragment arguments, so they survive recreation.
 */
package com.dorbevan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.ui.fragments.BaseDialogFragment;

public class SimpleOkDialogFragment extends com.dorbevan.ui.fragments.BaseDialogFragment {

    private Context mContext;

    public static SimpleOkDialogFragment newInstance(Context context, int messageId, int titleId) {
        SimpleOkDialogFragment fragment = new SimpleOkDialogFragment();
        // Stores the application context, not the caller's context.
        fragment.mContext = context.getApplicationContext();

        Bundle args = new Bundle();
        args.putInt("msgId", messageId);
        args.putInt("titleId", titleId);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing key reads as 0.
        int messageId = getArguments().getInt("msgId");
        int titleId = getArguments().getInt("titleId");

        // A title id of 0 or less gives an empty title. For example, passing titleId 0 shows only
        // the message and the OK button.
        String title = titleId > 0 ? getString(titleId) : "";

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(messageId)
                .positiveText(android.R.string.ok).build();

        return dialog;
    }


    @Override
    protected EventObject getPageViewEvent() {
        return new PageViewEvent("do_not_track");
    }
}
