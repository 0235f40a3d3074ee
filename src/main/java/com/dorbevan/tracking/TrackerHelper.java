package com.dorbevan.tracking;

import android.content.Context;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;

/**
 * A helper for all tracking solutions
 * It should be used accross the app to have total control
 * of tracking activity.
 *
 */
public class TrackerHelper {

    /**
     * {@link DorbevanApp} instance accross the app
     */
    private final DorbevanApp mApp;

    /**
     * Flag to enable Google Analytics stats
     */
    private boolean mGoogleAnalyticsEnabled = true;

    /**
     * Flag to enable Flurry
     */
    private boolean mFlurryAnalyticsEnabled = true;

    /**
     * Google Analytics tracker shared by all hits
     */
    private com.google.android.gms.analytics.Tracker mGoogleTracker;

    /**
     * Creates a new helper with the passed in context
     *
     * @param context context to be used to setup analytics
     */
    public TrackerHelper(Context context) {
        // The application context must be an DorbevanApp, or this cast throws ClassCastException.
        mApp = (DorbevanApp) context.getApplicationContext();
    }

    /**
     * Defines if Flurry analytics is enabled or disabled.
     *
     * @param enabled yes or no
     */
    public void setFlurryEnabled(boolean enabled) {
        mFlurryAnalyticsEnabled = enabled;
    }

    /**
     * Identifies a user with a unique identifier
     *
     * @param login string to be set as identifier; null clears it
     */
    protected void identifyUser(String login) {

        // A non-null login becomes the "&uid" field. Null overwrites that field, so the previous
        // login is not kept.
        if (login != null) {
            //Google Analytics
            if (isGoogleAnalyticsEnabled() && getGoogleTracker() != null) {
                getGoogleTracker().set("&uid", login);
            }
        } else {
            if (isGoogleAnalyticsEnabled() && getGoogleTracker() != null) {
                getGoogleTracker().set("&uid", "");
            }
        }
    }

    /**
     * Checks if Google Analytics Tracking is enabled or disabled
     *
     * @return true if it is; otherwise false.
     */
    public boolean isGoogleAnalyticsEnabled() {
        return mGoogleAnalyticsEnabled;
    }

    /**
     * Enables or disables Google Analytics on demand
     *
     * @param enabled true to enable Google Analytics
     */
    public void setGoogleAnalyticsEnabled(boolean enabled) {
        mGoogleAnalyticsEnabled = enabled;
    }

    /**
     * Sets the {@link GoogleAnalytics} log level and returns the shared tracker
     *
     * @return a Google Analytics tracker
     */
    synchronized com.google.android.gms.analytics.Tracker getGoogleTracker() {
        // The logger level follows Config on every call: verbose when logging is on, errors only
        // otherwise.
        if (Config.currentConfiguration.LOGGING) {
            GoogleAnalytics.getInstance(mApp).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        } else {
            GoogleAnalytics.getInstance(mApp).getLogger().setLogLevel(Logger.LogLevel.ERROR);
        }
        // The tracker is built once from the R.xml.analytics configuration.
        if (mGoogleTracker == null) {
            mGoogleTracker = GoogleAnalytics.getInstance(mApp).newTracker(R.xml.analytics);
        }
        return mGoogleTracker;
    }

    /**
     * Returns whether Flurry stats are being sent
     *
     * @return true if are send; otherwise false
     */
    public boolean isFlurryAnalyticsEnabled() {
        return mFlurryAnalyticsEnabled;
    }

    /**
     * Sends Google Analytics Events
     *
     * @param category event category
     * @param action   event actio
     * @param label    event label
     * @param value    event vale
     */
    void sendGAEvent(String category, String action, String label, Long value) {
        // Nothing is sent while Google Analytics is disabled.
        if (isGoogleAnalyticsEnabled() && getGoogleTracker() != null) {
            getGoogleTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value == null ? 0 : value).build());
        }
    }

    /**
     * Sends Google Analytics
     *
     * @param pageName screen name
     */
    void sendGAView(String pageName) {
        // A null page name sends nothing.
        if (isGoogleAnalyticsEnabled() && pageName != null && getGoogleTracker() != null) {
            getGoogleTracker().setScreenName(pageName);
            getGoogleTracker().send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
