// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteControllerDialogFragment (not
// served): names the selected route and offers to disconnect, which goes back to the default route.
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

/**
 * Shows a plain alert naming the selected route with a Disconnect button, without the volume
 * controls of the library's controller dialog.
 */
public class MediaRouteControllerDialogFragment extends DialogFragment {

    public MediaRouteControllerDialogFragment() {
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(router.getSelectedRoute().getName())
                .setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.getDefaultRoute().select();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
