/*
 * Connects the app to cast receivers and live-audio routes through MediaRouter, and keeps the
 * session and route ids in SharedPreferences so that a later launch can rejoin a session. Route
 * callbacks from MediaRouterCallback decide whether to start a new session, rejoin a stored one,
 * or tear down. CastConnectionManager then reports back through the OnCastConnectionListener
 * methods, which persist or clear the ids, register the session with CastApi and fan state out to
 * SimpleCastStateInterface listeners. Router callbacks are reference-counted with addCallbacks and
 * removeCallbacks, and the final removal is delayed.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.Menu;

import com.dorbevan.R;
import com.dorbevan.controllers.music.chromecast.CastApi;
import com.dorbevan.controllers.music.chromecast.CastConnectionManager;
import com.dorbevan.controllers.music.chromecast.OnCastConnectionListener;
import com.dorbevan.helpers.DevHelper;
import com.dorbevan.ui.cast.E8MediaRouteDialogFactory;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Cast state goes to mSimpleCastStateInterfaces rather than the inherited mListeners, and reset
 * clears only that list.
 */
public class CastController extends BaseDataController implements OnCastConnectionListener {

    private static final String SESSION_ID = "cast_session_id";
    private static final String ROUTE_ID = "cast_route_id";
    /**
     * Milliseconds to wait after the count reaches zero before the router callback is removed.
     */
    private static final long CALLBACK_DELAY = 4000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaRouterCallback mMediaRouterCallback;
    private final MediaRouter mMediaRouter;
    private final CastConnectionManager mCastConnectionManager;
    private final MediaRouteSelector mMediaRouteSelector;
    private final SharedPreferences mSharedPreferences;
    private final CastApi mCastApi;
    private final List<SimpleCastStateInterface> mSimpleCastStateInterfaces = new ArrayList<>();
    private CastActivity mCastActivity;

    /**
     * Number of addCallbacks calls minus removeCallbacks calls; the router callback stays
     * registered while this is above zero.
     */
    private int mMediarouterCallbackCount;

    /**
     * In-memory copy of the persisted session id; null means getSessionId reads it back from
     * preferences.
     */
    private String mSessionId;
    /**
     * Route being connected or rejoined; onRouteAdded reads null as meaning that no route has been
     * selected in this run.
     */
    private RouteInfo mTargetRouteInfo;

    public CastController(final Context context) {
        super(context);

        mContext = context.getApplicationContext();

        final String receiverId = DevHelper.getCastReceiverId(mContext);
        mMediaRouter = MediaRouter.getInstance(mContext);
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                //add chromecast
                .addControlCategory(CastMediaControlIntent.categoryForCast(receiverId))
                //add bluetooth
                .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
                .build();
        mMediaRouterCallback = new MediaRouterCallback();

        mCastConnectionManager = new CastConnectionManager(mContext, this);
        // CastApi receives the original context, while the other helpers use the application
        // context.
        mCastApi = new CastApi(context, this);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Timber.d("setup complete");
    }

    public void registerCastActivity(CastActivity castActivity) {
        mCastActivity = castActivity;
    }

    public void unregisterCastActivity(CastActivity castActivity) {
        // Clears the field only for the instance that is registered, so an older activity
        // unregistering late cannot drop a newer one.
        if(mCastActivity == castActivity) {
            mCastActivity = null;
        }
    }

    public void notifyCastActivityFailure(ConnectionResult connectionResult) {
        if(mCastActivity != null) {
            mCastActivity.onFailedConnection(connectionResult);
        }
    }

    public void initialiseMenu(Menu menu) {
        // Requires the menu to contain media_route_menu_item backed by a MediaRouteActionProvider.
        final MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
        mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        mediaRouteActionProvider.setDialogFactory(E8MediaRouteDialogFactory.getInstance());
        Timber.d("menu initialised");
    }

    public void addCallbacks() {
        // Only the first caller registers with the router. For example, if the count falls from 1
        // to 0, removal is posted for 4 s; an addCallbacks within that time cancels it and raises
        // the count back to 1 without registering again.
        if(mMediarouterCallbackCount == 0) {
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN & MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }
        mHandler.removeCallbacks(mRemoveCallbackRunnable);
        mMediarouterCallbackCount ++;
    }

    public void removeCallbacks() {
        // Calls must be paired with addCallbacks, because the delayed removal is posted only when
        // the count lands exactly on zero.
        mMediarouterCallbackCount --;
        if(mMediarouterCallbackCount == 0) {
            mHandler.postDelayed(mRemoveCallbackRunnable, CALLBACK_DELAY);
        }
    }

    @Override
    public void purge() {}

    @Override
    public void onExistingSessionJoinFailed() {
        Timber.e("could not join existing session");
        // Clears both stored ids, then asks the router to re-evaluate its selected route against
        // the selector.
        resetPersistedData();
        mMediaRouter.updateSelectedRoute(mMediaRouteSelector);
        for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
            scsi.onCastDeviceCouldNotConnect();
        }
    }

    @Override
    public void onExistingSessionJoinSuceeded(String sessionId) {
        Timber.d("joined existing session");
        persistSessionId(sessionId);
        // Selects the target only if the router lists it now; otherwise the flag makes
        // onRouteAdded select it when the route reappears.
        if(mMediaRouter.getRoutes().contains(mTargetRouteInfo)) {
            mMediaRouter.selectRoute(mTargetRouteInfo);
        }
        else {
            mTargetRouteWasOld = true;
        }
        // Registers the connected client with CastApi only after the session id is stored, so
        // getSessionId returns the joined session.
        mCastApi.registerSession(mCastConnectionManager.getApiClient());
        for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
            scsi.onCastDeviceConnected();
        }
    }

    @Override
    public void onNewSessionCreationSuceeded(String sessionId) {
        Timber.d("successfully created new session");
        persistSessionId(sessionId);
        mCastApi.registerSession(mCastConnectionManager.getApiClient());
        for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
            scsi.onCastDeviceConnected();
        }
    }

    @Override
    public void onNewSessionCreationFailed() {
        Timber.e("could not create a new session");
        resetPersistedData();
        for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
            scsi.onCastDeviceCouldNotConnect();
        }
        // Listeners are told of the failure before the default route is selected again.
        revertToDefaultRoute();
    }

    @Override
    public void onSessionIntentionallyDisconnected() {
        Timber.e("session intentionally disconnected");
        // Unlike the failure paths, the default route is selected here before the stored ids are
        // removed.
        revertToDefaultRoute();
        resetPersistedData();
    }

    @Override
    public void onSessionUnexpectedlyDisconnected() {
        Timber.e("session unexpectedly disconnected");
        // An unexpected drop takes the full teardown, which stops the receiver app only if CastApi
        // still reports a connection.
        teardownChromecast();
    }

    public interface CastActivity {

        public void onFailedConnection(ConnectionResult connectionResult);

    }

    public interface SimpleCastStateInterface {

        void onCastDeviceConnected();

        void onCastDeviceConnecting();

        void onCastDeviceCouldNotConnect();

        void onCastDeviceDisconncted();

    }

    public void revertToDefaultRoute() {
        mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
    }

    private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
            Timber.d("route selected");

            // Selection of the default route is ignored.
            if(route.isDefault()) {return;}//we only care for user route selection here

            // Proceeds when nothing is casting, no route id is stored, or a different route was
            // picked; re-selecting the route already stored while a connection exists or is
            // pending does nothing.
            if(!isCasting() || getPersistedRouteId() == null || !route.getId().equals(getPersistedRouteId())) {
                mTargetRouteInfo = route;
                //bluetooth routes are selected too, but only cast routes get connected
                if(!isBluetooth(route)) {
                    for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
                        scsi.onCastDeviceConnecting();
                    }
                    // A null session id asks the manager for a new session rather than a rejoin.
                    mCastConnectionManager.connectDevice(CastDevice.getFromBundle(route.getExtras()), null); //create new session
                }
                // The route id is stored for Bluetooth routes as well as cast routes, so
                // onRouteUnselected can match either kind.
                persistSelectedRouteId(route.getId());
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
            Timber.d("route unselected");
            // Only the route whose id this controller stored triggers teardown.
            if(route.getId().equals(getPersistedRouteId())) {


                if(!route.isDefault()) { //we only deal with non default routes here
                    if(isBluetooth(route)) {
                        teardownNotChromecast();
                    }
                    else {
                        teardownChromecast();
                    }
                }

            }
        }

        @Override
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
            super.onRouteAdded(router, route);
            Timber.d("new route added %s", route.getId());
            // Rejoining is attempted only when a session id was stored and the added route's id
            // matches the stored route id.
            if(getPersistedSessionId() != null) {
                if(route.getId().equals(getPersistedRouteId())) {
                    // No route selected this run: listeners see connecting, and a cast route tries
                    // to attach to the stored session. A Bluetooth route only becomes the target.
                    if(mTargetRouteInfo == null) { //no user route selection
                        for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
                            scsi.onCastDeviceConnecting();
                        }
                        mTargetRouteInfo = route;
                        if(!isBluetooth(mTargetRouteInfo)) {
                            mCastConnectionManager.connectDevice(CastDevice.getFromBundle(route.getExtras()), getSessionId()); //try and attach old session
                        }
                    }
                    else {
                        // The fresh RouteInfo replaces the old one; if an earlier join succeeded
                        // while the route was absent, the route is selected now.
                        mTargetRouteInfo = route;
                        if(mTargetRouteWasOld) {
                            mTargetRouteWasOld = false;
                            mMediaRouter.selectRoute(mTargetRouteInfo);
                        }
                    }
                }
            }
        }
    }

    private void teardownChromecast() {
        mTargetRouteInfo = null;
        // The receiver app is stopped and the client torn down only while connected; listeners and
        // preferences are reset either way.
        if(getApi().isConnected()) {
            Cast.CastApi.stopApplication(mCastConnectionManager.getApiClient(), getSessionId());
            mCastApi.unregisterSession();
            mCastConnectionManager.teardown();
        }
        for(final SimpleCastStateInterface scsi: mSimpleCastStateInterfaces) {
            scsi.onCastDeviceDisconncted();
        }
        resetPersistedData();
    }

    private void teardownNotChromecast() {
        // Bluetooth teardown makes no Cast calls, only resets the route and the stored ids.
        mTargetRouteInfo = null;
        revertToDefaultRoute();
        resetPersistedData();
    }

    public boolean isCasting() {
        // A pending connection counts as casting, so onRouteSelected does not start a second
        // connection to the stored route.
        return getApi().isConnected() || getApi().isConnecting();
    }

    public CastApi getApi() {
        return mCastApi;
    }

    private final Runnable mRemoveCallbackRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on the main looper by removeCallbacks and cancelled by addCallbacks.
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    };

    private void resetPersistedData() {
        mSessionId = null;
        // Both keys are removed together; the in-memory cache is cleared too, so getSessionId will
        // return null.
        mSharedPreferences.edit().remove(SESSION_ID).remove(ROUTE_ID).apply();
    }

    private void persistSessionId(final String sessionId) {
        mSessionId = sessionId;
        mSharedPreferences.edit().putString(SESSION_ID, sessionId).apply();
    }

    private String getPersistedSessionId() {
        return mSharedPreferences.getString(SESSION_ID, null);
    }
    private String getPersistedRouteId() {
        return mSharedPreferences.getString(ROUTE_ID, null);
    }

    public String getSessionId() {
        // Loads the id lazily and caches it; the result is null when no session id is stored.
        if(mSessionId == null) {
            mSessionId = getPersistedSessionId();
        }

        return mSessionId;
    }

    /**
     * Set when a join succeeded before the router listed the target route; cleared once
     * onRouteAdded selects it.
     */
    private boolean mTargetRouteWasOld;
    private void persistSelectedRouteId(String id) {
        mSharedPreferences.edit().putString(ROUTE_ID, id).apply();
    }

    @Override
    public void reset() {
        // Drops only the cast-state listeners; the session, route and stored ids are left as they
        // are.
        mSimpleCastStateInterfaces.clear();
    }

    public void addSimpleCastInterface(final SimpleCastStateInterface simpleCastStateInterface) {
        mSimpleCastStateInterfaces.add(simpleCastStateInterface);
    }

    public void removeSimpleCastInterface(final SimpleCastStateInterface simpleCastStateInterface) {
        mSimpleCastStateInterfaces.remove(simpleCastStateInterface);
    }

    private boolean isBluetooth(final RouteInfo routeInfo) {
        // True when the route supports the live-audio category; a new selector is built on each
        // call.
        return routeInfo.matchesSelector(new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO).build());
    }
}
