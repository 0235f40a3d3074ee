/*
 * Extends MaterialDialog.Builder directly and presets the password-recovery title and message. The
 * two setters wrap positiveText and callback and return this subclass type, so calls can be
 * chained.
 */
package com.dorbevan.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;

public class RecoverPasswordSentDialogBuilder extends MaterialDialog.Builder {
    public static final int DEFAULT_TITLE = R.string.password_recover;
    public static final int DEFAULT_MESSAGE = R.string.password_recorver_message;

    public RecoverPasswordSentDialogBuilder(Context context) {
        super(context);
        title(R.string.password_recover);
        content(R.string.password_recorver_message);
    }

    public RecoverPasswordSentDialogBuilder setPositiveText(int positiveText) {
        positiveText(positiveText);
        return this;
    }

    public RecoverPasswordSentDialogBuilder setPositiveListener(MaterialDialog.ButtonCallback callback) {
        callback(callback);
        return this;
    }
}
