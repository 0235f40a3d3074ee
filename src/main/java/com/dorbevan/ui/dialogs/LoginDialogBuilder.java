/*
 * Presets a login-required dialog with Log in and Cancel buttons. Log in opens the onboarding
 * screen from the given context.
 */
package com.dorbevan.ui.dialogs;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.ui.activities.DorbevanIntentFactory;

public class LoginDialogBuilder extends DialogBuilder {
    public static final int DEFAULT_ICON = android.R.drawable.ic_dialog_alert;
    public static final int DEFAULT_TITLE = R.string.login_required;
    public static final int DEFAULT_MESSAGE = R.string.login_required_generic_message;


    public LoginDialogBuilder(final Context context) {
        super(context);
        builder.title(R.string.login_required);
        builder.content(R.string.login_required_generic_message);
        builder.positiveText(R.string.log_in);
        builder.negativeText(android.R.string.cancel);
        // Only the positive button is handled, so Cancel has no callback here. The callback
        // captures the context and uses it at click time, after the constructor has returned.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                Intent intent = DorbevanIntentFactory.oldOnboardingIntent(context);
                context.startActivity(intent);
            }
        });
    }
}
