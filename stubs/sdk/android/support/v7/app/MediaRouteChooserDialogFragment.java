// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteChooserDialogFragment (not served):
// lists the routes that match the selector (the default route left out, as in the real chooser) and
// selects the one tapped.
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector mSelector = new MediaRouteSelector.Builder().build();

    public MediaRouteChooserDialogFragment() {
        setCancelable(true);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        mSelector = selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getActivity()).getRoutes()) {
            // The library's chooser also leaves out disabled routes and sorts the rest by name.
            // This stub keeps every matching route that is not the default, in router order.
            if (!route.isDefault() && route.matchesSelector(mSelector)) {
                routes.add(route);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Cast to");
        if (routes.isEmpty()) {
            builder.setMessage("No devices found");
        } else {
            String[] names = new String[routes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = routes.get(i).getName();
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    routes.get(which).select();
                }
            });
        }
        return builder.create();
    }
}
