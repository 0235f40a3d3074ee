// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouter (not served). No cast device can
// be found here, so the router offers the default (phone) route and one plain audio route that the app
// can select. Selection works as in the real router: it must happen on the main thread, and the
// callbacks whose selector matches the route hear onRouteUnselected for the old route and
// onRouteSelected for the new one, posted to the main thread.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a fixed list of two routes, the phone default route and one audio-only route, where the
 * library finds routes through providers; selectRoute posts onRouteUnselected and then
 * onRouteSelected to the main thread for each callback whose categories the route matches.
 */
public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<RouteInfo> mRoutes = new ArrayList<>();
    private final List<CallbackRecord> mCallbacks = new ArrayList<>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mSelectedRoute;
    private MediaSessionCompat mMediaSession;

    private MediaRouter() {
        mDefaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", true,
                MediaControlIntent.CATEGORY_LIVE_AUDIO, MediaControlIntent.CATEGORY_LIVE_VIDEO);
        mRoutes.add(mDefaultRoute);
        mRoutes.add(new RouteInfo(this, "STAND_IN_AUDIO_ROUTE", "Stand-in audio route", false,
                MediaControlIntent.CATEGORY_LIVE_AUDIO));
        mSelectedRoute = mDefaultRoute;
    }

    public static MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        checkCallingThread();
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        checkCallingThread();
        return Collections.unmodifiableList(new ArrayList<>(mRoutes));
    }

    public RouteInfo getDefaultRoute() {
        checkCallingThread();
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        checkCallingThread();
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        checkCallingThread();
        if (route == mSelectedRoute) {
            return;
        }
        final RouteInfo old = mSelectedRoute;
        mSelectedRoute = route;
        dispatch(old, false);
        dispatch(route, true);
    }

    /** Falls back to the default route when the selected route matches the selector. */
    public void updateSelectedRoute(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        checkCallingThread();
        if (mSelectedRoute != mDefaultRoute && mSelectedRoute.matchesSelector(selector)) {
            selectRoute(mDefaultRoute);
        }
    }

    /**
     * The flags are ignored here because the fixed route list leaves nothing to scan for, whereas
     * the library starts an active scan when CALLBACK_FLAG_PERFORM_ACTIVE_SCAN is set.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        checkCallingThread();
        for (CallbackRecord record : mCallbacks) {
            if (record.callback == callback) {
                record.categories.addAll(selector.getCategories());
                return;
            }
        }
        mCallbacks.add(new CallbackRecord(callback, selector.getCategories()));
    }

    public void removeCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        checkCallingThread();
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).callback == callback) {
                mCallbacks.remove(i);
            }
        }
    }

    /** The session whose volume a remote route would follow; no remote route exists here. */
    public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
        mMediaSession = mediaSession;
    }

    private void dispatch(final RouteInfo route, final boolean selected) {
        for (final CallbackRecord record : new ArrayList<>(mCallbacks)) {
            if (!route.matchesCategories(record.categories)) {
                continue;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (selected) {
                        record.callback.onRouteSelected(MediaRouter.this, route);
                    } else {
                        record.callback.onRouteUnselected(MediaRouter.this, route);
                    }
                }
            });
        }
    }

    static void checkCallingThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The media router service must only be accessed on the application's main thread.");
        }
    }

    private static final class CallbackRecord {
        final Callback callback;
        final Set<String> categories;

        CallbackRecord(Callback callback, Set<String> categories) {
            this.callback = callback;
            this.categories = new HashSet<>(categories);
        }
    }

    public static final class RouteInfo {
        private final MediaRouter mRouter;
        private final String mId;
        private final String mName;
        private final boolean mDefault;
        private final Set<String> mCategories;

        RouteInfo(MediaRouter router, String id, String name, boolean isDefault, String... categories) {
            mRouter = router;
            mId = id;
            mName = name;
            mDefault = isDefault;
            mCategories = new HashSet<>(Arrays.asList(categories));
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public boolean isDefault() {
            return mDefault;
        }

        public boolean isSelected() {
            return mRouter.mSelectedRoute == this;
        }

        /** Extras a route provider attached; the routes here carry none. */
        public Bundle getExtras() {
            return null;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            }
            return matchesCategories(selector.getCategories());
        }

        boolean matchesCategories(Set<String> categories) {
            for (String category : categories) {
                if (mCategories.contains(category)) {
                    return true;
                }
            }
            return false;
        }

        public void select() {
            mRouter.selectRoute(this);
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ id=" + mId + ", name=" + mName + " }";
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        /**
         * Never called here, since the route list never changes; the library calls it when a
         * provider publishes a new route.
         */
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }
    }
}
