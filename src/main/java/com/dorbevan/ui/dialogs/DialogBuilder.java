/*
 * Wraps one MaterialDialog.Builder so callers can set a title and a message and build the dialog
 * in one call, with each given either as a string or as a resource id. Every create overload
 * writes into the same builder before build. Settings from earlier calls, or from a subclass
 * constructor, therefore carry over to later dialogs built from this instance.
 */
package com.dorbevan.ui.dialogs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogBuilder {
    /**
     * Shared with subclasses, whose constructors preset the title, content and buttons here before
     * any create call.
     */
    public MaterialDialog.Builder builder;

    public DialogBuilder(Context context) {
        builder = new MaterialDialog.Builder(context);
    }

    public MaterialDialog create() {
        return builder.build();
    }

    public MaterialDialog create(String message) {
        builder.content(message);
        return builder.build();
    }

    public MaterialDialog create(int messageId) {
        builder.content(messageId);
        return builder.build();
    }

    public MaterialDialog create(String title, String message) {
        builder.title(title);
        builder.content(message);
        return builder.build();
    }

    public MaterialDialog create(int titleId, int messageId) {
        builder.title(titleId);
        builder.content(messageId);
        return builder.build();
    }

    public MaterialDialog create(int titleId, String message) {
        builder.title(titleId);
        builder.content(message);
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public MaterialDialog create(int titleId, String message, final DialogInterface.OnDismissListener dismissListener) {
        builder.title(titleId);
        builder.content(message);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dismissListener.onDismiss(dialog);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dismissListener.onDismiss(dialog);
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                dismissListener.onDismiss(dialog);
            }
        });
        return builder.build();
    }
}
