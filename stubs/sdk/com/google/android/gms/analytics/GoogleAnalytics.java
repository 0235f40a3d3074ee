/*
 * Stand-in for Google Analytics (play-services-analytics). The served 8.4.0 needs Play services
 * internals that the 17.x basement (which Cast needs) no longer has. An analytics service is not
 * rebuilt: trackers take their hits and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Logger mLogger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** The configuration resource (R.xml.analytics) is not read: nothing is sent anywhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
