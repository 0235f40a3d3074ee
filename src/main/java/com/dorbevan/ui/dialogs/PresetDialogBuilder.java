/*
 * Builds confirmation dialogs for adding a tag to the current user's favorite presets or removing
 * it from them, using the AlertDialog.Builder field inherited from DialogBuilder. The constructor
 * sets a default title, an icon and a Cancel button. create picks the add or remove variant by
 * type and returns null for any other type. With no current user, either variant returns a login
 * dialog instead. Confirming sends a PresetRequest; when a response arrives, the user's presets
 * are updated through UserManager and the optional listener receives onPositive.
 */
package com.dorbevan.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.PresetRequest;
import com.dorbevan.manager.UserManager;
import com.dorbevan.model.PresetsResponse;
import com.dorbevan.model.User;
import com.dorbevan.ui.listeners.AlertDialogDismissListener;

public class PresetDialogBuilder extends DialogBuilder {

    public final static int TYPE_DIALOG_ADD = 1;
    public final static int TYPE_DIALOG_REMOVE = 2;

    private Context mContext;
    /**
     * Optional; when null, callers get no callback after a successful change.
     */
    private AlertDialogDismissListener mListener;

    public PresetDialogBuilder(Context context, AlertDialogDismissListener listener)
    {
        super(context);
        this.mContext = context;

        if (listener != null){
            // Verify that the listener implements the callback interface
            try {
                // Keep the listener so we can send events to the host
                mListener = listener;
            } catch (ClassCastException e) {
                // The listener doesn't implement the interface, throw exception
                throw new ClassCastException(listener.toString()
                        + " must implement AlertDialogDismissListener");
            }
        }

        // Assigned after super(context) returns, and shared by every create call. A later call
        // overwrites the title, message and positive button that an earlier call set.
        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.add_to_favorite_tags);

        builder.setIcon(android.R.drawable.ic_dialog_info);

        // Cancel button
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null for any type other than TYPE_DIALOG_ADD and TYPE_DIALOG_REMOVE.
     */
    public AlertDialog create(int dialogType, String tag)
    {
        AlertDialog dialog = null;

        if (dialogType == TYPE_DIALOG_ADD)
        {
            dialog = createAddDialog(tag);
        }
        else if (dialogType == TYPE_DIALOG_REMOVE)
        {
            dialog = createRemoveDialog(tag);
        }

        return dialog;
    }

    private AlertDialog createAddDialog(final String tag)
    {
        AlertDialog dialog = null;
        final User currentUser = DorbevanApp.getInstance().getAppData().currentUser;

        // With no current user, a login dialog with the favorite-tag reason string is returned
        // instead.
        if(currentUser == null)
        {
            LoginDialogBuilder dialogBuilder = new LoginDialogBuilder(mContext);
            dialog = dialogBuilder.create(R.string.login_required_fav_tag);
        }
        else
        {
            builder.setTitle(R.string.add_to_favorite_tags);
            // The tag is substituted into the favorite_tag_message format string.
            builder.setMessage(String.format(mContext.getResources().getString(R.string.favorite_tag_message), tag));

            // Add button
            builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The dialog closes before the request is sent; the result is reported later
                    // only through the toast and the listener.
                    dialog.dismiss();
                    PresetRequest request = new PresetRequest(mContext);
                    request.addPreset(currentUser, tag, new AjaxCallback<PresetsResponse>() {
                        @Override
                        public void callback(String url, PresetsResponse presetsResponse, AjaxStatus status) {
                            if (presetsResponse != null) {
                                UserManager userManager = new UserManager(mContext.getApplicationContext());
                                userManager.updateUserPresets(currentUser, presetsResponse.presets);

                                // The toast text is centered by casting the first child of the
                                // toast's view to TextView before it is shown.
                                Toast msg = Toast.makeText(mContext.getApplicationContext(), String.format(mContext.getResources().getString(R.string.favorite_tag_success_message), tag), Toast.LENGTH_SHORT);
                                ((TextView) ((ViewGroup) msg.getView()).getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
                                msg.show();

                                // On a null response, no toast is shown and the listener is not
                                // called.
                                if (mListener != null) {
                                    mListener.onPositive();
                                }
                            }
                        }
                    });

                    // Tracked on each confirmation, before any response arrives.
                    DorbevanApp.getInstance().getTracker().addAPreset();
                }
            });

            dialog = builder.create();
        }
        return dialog;
    }

    private AlertDialog createRemoveDialog(final String tag)
    {
        AlertDialog dialog = null;
        final User currentUser = DorbevanApp.getInstance().getAppData().currentUser;

        if(currentUser == null)
        {
            LoginDialogBuilder dialogBuilder = new LoginDialogBuilder(mContext);
            // Here the login dialog is created without a reason string.
            dialog = dialogBuilder.create();

        }
        else
        {
            builder.setTitle(R.string.remove_favorite);
            // Clears any message an earlier add dialog left on the shared builder.
            builder.setMessage(null);

            // Remove button
            builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    PresetRequest request = new PresetRequest(mContext);
                    // Removal is tracked before the request is sent, whereas adding is tracked
                    // after sending.
                    DorbevanApp.getInstance().getTracker().removeAPreset();
                    request.removePreset(currentUser, tag, new AjaxCallback<PresetsResponse>() {
                        @Override
                        public void callback(String url, PresetsResponse presetsResponse, AjaxStatus status) {
                            if (presetsResponse != null) {
                                UserManager userManager = new UserManager(mContext.getApplicationContext());
                                userManager.updateUserPresets(currentUser, presetsResponse.presets);
                                // The listener is notified only when a response object came back.
                                if (mListener!=null){
                                    mListener.onPositive();
                                }
                            }
                        }
                    });
                }
            });

            dialog = builder.create();
        }
        return dialog;
    }


}
