// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteActionProvider (not served): the menu
// item's action view is a "Cast" button that opens the route chooser, or the route controller when a
// route other than the default one is selected, built by the dialog factory as in the real library.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * The library's provider hides its menu item while no matching route is available. This stub
 * leaves visibility to the menu, so the item shows even when there are no devices.
 */
public class MediaRouteActionProvider extends ActionProvider {
    private static final String TAG = "MediaRouteActionProvider";
    private static final String CHOOSER_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private MediaRouteSelector mSelector = new MediaRouteSelector.Builder().build();
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        mSelector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory must not be null");
        }
        mDialogFactory = factory;
    }

    @Override
    public View onCreateActionView() {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText("Cast");
        // As narrow as its word, as the real button is an icon.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setContentDescription("Cast");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        return button;
    }

    /**
     * The library's provider delegates to its button and returns false before the action view
     * exists. This stub opens the dialog either way.
     */
    @Override
    public boolean onPerformDefaultAction() {
        return showDialog();
    }

    private boolean showDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Log.w(TAG, "The activity must be a subclass of FragmentActivity");
            return false;
        }
        MediaRouter router = MediaRouter.getInstance(getContext());
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(mSelector)) {
            if (fm.findFragmentByTag(CHOOSER_TAG) != null) {
                return false;
            }
            MediaRouteChooserDialogFragment chooser = mDialogFactory.onCreateChooserDialogFragment();
            chooser.setRouteSelector(mSelector);
            chooser.show(fm, CHOOSER_TAG);
        } else {
            if (fm.findFragmentByTag(CONTROLLER_TAG) != null) {
                return false;
            }
            mDialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_TAG);
        }
        return true;
    }

    private FragmentManager getFragmentManager() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).getSupportFragmentManager();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
