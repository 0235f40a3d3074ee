/*
 * Presets the shared builder with the generic error title, the saving-error message and an OK
 * button. A create overload can still replace the title or the message.
 */
package com.dorbevan.ui.dialogs;

import android.content.Context;

import com.dorbevan.R;

public class ErrorDialogBuilder extends DialogBuilder {

    public static final int DEFAULT_TITLE = R.string.error;
    public static final int DEFAULT_MESSAGE = R.string.error_saving;

    public ErrorDialogBuilder(Context context) {
        super(context);
        builder.title(R.string.error);
        builder.content(R.string.error_saving);
        builder.positiveText(android.R.string.ok);
    }
}
