/*
 * Presets the shared builder with the network-error title and message plus an OK button. The same
 * resource ids are exposed as DEFAULT_TITLE and DEFAULT_MESSAGE.
 */
package com.dorbevan.ui.dialogs;

import android.content.Context;

import com.dorbevan.R;

public class NetworkErrorDialogBuilder extends DialogBuilder {
    public static final int DEFAULT_ICON = android.R.drawable.ic_dialog_alert;
    public static final int DEFAULT_TITLE = R.string.network_error;
    public static final int DEFAULT_MESSAGE = R.string.network_error_message;

    public NetworkErrorDialogBuilder(Context context) {
        super(context);
        builder.title(R.string.network_error);
        builder.content(R.string.network_error_message);
        builder.positiveText(android.R.string.ok);
    }
}
