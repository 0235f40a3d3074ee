/*
 * Keeps the app's analytics switches and sends events to Mixpanel and Google Analytics. Mixpanel
 * use depends on one flag, set from the device type, the login state and the current user's
 * tracking settings; for signed-out sessions a random draw against a remotely supplied rate sets
 * it. Once setMixpanelAPI supplies the API, super properties are rebuilt from the user's settings,
 * and the user can be identified or aliased. Each event sent is stamped with a "From" value taken
 * from the last "On ..." event, and sending can start a background profile refresh when user data
 * is over thirty minutes old.
 */
package com.dorbevan.tracking;

import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.manager.UserManager;
import com.dorbevan.util.Logger;
import com.google.analytics.tracking.android.EasyTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHelper {

    /**
     * Each constant maps to one "Auth Type" property value in getAuthType(AuthType).
     */
    public static enum AuthType {
        DORBEVAN, FACEBOOK, GOOGLEPLUS
    }

    /**
     * Null until setMixpanelAPI runs; setCommonSuperProperties and sendMixPanelEvent check for
     * null before using it.
     */
    private MixpanelAPI mMixpanelAPI;

    private static final String ALIAS = "alias";
    private static final String CREATE_ALIAS = "$create_alias";

    private boolean mGoogleAnalyticsEnabled;
    private boolean mMixPanelEnabled;
    /**
     * Age limit applied to appData.lastUpdate in sendMixPanelEvent before a silent profile sync is
     * requested.
     */
    private static final int MINUTES_BEFORE_USER_IS_OLD_AND_MUST_BE_REFRESHED = 30;
    /**
     * Result of the latest sampling draw, read right after determineIfTheSessionWillBeTracked sets
     * it.
     */
    private boolean mSessionTrackable;

    /**
     * Event name from the last sendMixPanelOnEvent with "On " removed; it is sent as "From" on
     * every later event and becomes an empty string if still unset.
     */
    private String mLastLocation;
    private UserManager mUserManager;

    /**
     * Google Analytics starts enabled, while the Mixpanel flag keeps its false default until
     * setMixpanelAPI decides it.
     */
    public TrackingHelper() {
        setGoogleAnalyticsEnabled(true);
        mUserManager = new UserManager(DorbevanApp.getInstance());
    }

    void setMixpanelAPI(MixpanelAPI mixpanelAPI) {
        Logger.i("Mixpanel: Setting API");
        mMixpanelAPI = mixpanelAPI;
        // The field must be assigned first, because toggling ends in setCommonSuperProperties,
        // which does nothing while the API is null.
        toggleMixPanelSessionTracking();
    }

    /**
     * Large screens and Google TV disable Mixpanel and leave super properties untouched; a
     * logged-in user enables it only when user, tracking_settings and mixpanel_enabled are all
     * present and true; a signed-out session gets a fresh random draw.
     */
    protected void toggleMixPanelSessionTracking() {

        // we don't want to track tablets
        if (DorbevanApp.getInstance().getDeviceManager().largeScreen || DorbevanApp.getInstance().getDeviceManager().googleTV) {
            Logger.i("Mixpanel: We're in a Large Screen Tablet - Disable MixPanel");
            setMixPanelEnabled(false);
        } else {
            if (DorbevanApp.getInstance().getAppData().loggedIn) {
                if (DorbevanApp.getInstance().getAppData().currentUser == null || DorbevanApp.getInstance().getAppData().currentUser.tracking_settings == null || !DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_enabled) {
                    Logger.i("Mixpanel: User Logged In with Tracking Disabled!");
                    setMixPanelEnabled(false);
                } else {
                    Logger.i("Mixpanel: User Logged In with Tracking Enabled!");
                    setMixPanelEnabled(true);
                }
            } else {
                Logger.i("Mixpanel: Not Logged User when Toggling Mix Panel Tracking, calling lottery");
                determineIfTheSessionWillBeTracked();
                setMixPanelEnabled(mSessionTrackable);
            }
            // Super properties are rebuilt whichever way the flag went, so the registered set
            // matches the current user.
            setCommonSuperProperties();
        }
    }

    /**
     * Can disable Mixpanel, when the identity is null or mixpanel_enabled is false, but never
     * enables it; with no user or no tracking_settings nothing changes.
     */
    protected void identifyMixpanelUser() {
        if (DorbevanApp.getInstance().getAppData() != null) {
            if (DorbevanApp.getInstance().getAppData().currentUser == null) {
                Logger.d("Mixpanel: No Current User, returning");
            } else if (DorbevanApp.getInstance().getAppData().currentUser.tracking_settings == null) { // no tracking_settings
                return;
            } else {
                // current user
                if (DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_identity == null) {
                    Logger.d("Mixpanel: mixPanel_identity is null, disabling mixpanel not identifying and returning");
                    setMixPanelEnabled(false);
                } else {
                    if (DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_enabled) {
                        setCommonSuperProperties();
                        if (getMixpanelAPI() != null) {
                            getMixpanelAPI().identify(DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_identity);
                            if (getMixpanelAPI().getDistinctId() != null) {
                                Logger.i("Identifying MixPanel User, distinct id: " + getMixpanelAPI().getDistinctId());
                            }
                            // Registered after identify so the name tag attaches to the identified
                            // distinct id.
                            registerNameTag();
                        }
                    } else {
                        Logger.d("Mixpanel: IdentifyMixpanelUser -> set false, tracking_settings are false.");
                        setMixPanelEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Any exception, including one from getNameTag or from a null API, is swallowed, so the name
     * tag is simply not registered.
     */
    protected void registerNameTag() {
        try {
            if (getNameTag() != null) {
                getMixpanelAPI().registerSuperProperties(getProperties(null, "mp_name_tag", getNameTag()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a one-key JSON object; every constant has a case, and a null argument makes the
     * switch throw NullPointerException.
     */
    protected JSONObject getAuthType(AuthType authType){
        JSONObject properties = null;
        switch(authType) {
            case DORBEVAN:
                properties = getProperties(null, "Auth Type", "8tracks");
                break;
            case FACEBOOK:
                properties = getProperties(null, "Auth Type", "facebook");
                break;
            case GOOGLEPLUS:
                properties = getProperties(null, "Auth Type", "googleplus");
                break;
        }

        return properties;
    }

    // Auth type properties: facebook or 8tracks
    protected JSONObject getAuthType(boolean isFacebook) {
        if (isFacebook) {
            return getProperties(null, "Auth Type", "facebook");
        } else {
            return getProperties(null, "Auth Type", "8tracks");
        }
    }

    /**
     * The alias is mixpanel_identity when present, otherwise "user:" plus the user id, so id 42
     * gives "user:42"; any exception, such as a null user, settings or API, disables Mixpanel.
     */
    protected void createMixPanelAlias() {
        try {
            // track the initial action without an identity
            // Once we know an identity, create an alias
            if (DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_enabled) {
                Logger.d("mixpanel: creating alias…");
                JSONObject properties = null;
                if (DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_identity != null) {
                    properties = this.getProperties(properties, ALIAS, DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_identity);
                } else { // creating alias with user:<id>
                    Logger.d("mixPanel_identity is null, aliasing with user:xx");
                    properties = this.getProperties(properties, ALIAS, "user:" + DorbevanApp.getInstance().getAppData().currentUser.id);
                }
                // Tracked straight through the API, so this event skips the enabled check and the
                // "From" stamp that sendMixPanelEvent adds.
                getMixpanelAPI().track(CREATE_ALIAS, properties);
            } else { // we're not tracking, skip all alias creation events
                Logger.d("mixpanel is disabled, skipping alias creation…");
                setMixPanelEnabled(false);
            }
        } catch (Exception e) {
            setMixPanelEnabled(false);
        }
    }

    // Returns the name tag from the super properties, falling back to the user login
    private String getNameTag() {
        // If the server map contains mp_name_tag with a null value, null is returned, and
        // registerNameTag then registers nothing.
        if (DorbevanApp.getInstance().getAppData().currentUser != null
                && DorbevanApp.getInstance().getAppData().currentUser.tracking_settings != null
                && DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_super_properties != null
                && DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_super_properties.containsKey("mp_name_tag")) {
            Logger.i("Mixpanel: Returning a Name Tag: " + DorbevanApp.getInstance()
                    .getAppData().currentUser.tracking_settings.mixpanel_super_properties.get("mp_name_tag"));
            return DorbevanApp.getInstance().getAppData().currentUser.tracking_settings.mixpanel_super_properties.get("mp_name_tag");
        }
        Logger.i("Mixpanel: Returning a Name Tag: -couldn't find one, returning default login- " + DorbevanApp.getInstance().getAppData().currentUser.login);
        return DorbevanApp.getInstance().getAppData().currentUser.login;
    }

    /**
     * Clears all registered super properties, then registers "Platform" plus each of the user's
     * server-supplied properties, converted by value type.
     */
    private void setCommonSuperProperties() {

        if (mMixpanelAPI != null) {
            Logger.i("Mixpanel: Set Common Super Properties");
            mMixpanelAPI.clearSuperProperties();
            JSONObject props = new JSONObject();
            try {
                props.put("Platform", "Android");
                if (DorbevanApp.getInstance().getAppData().currentUser != null) {
                    if (DorbevanApp.getInstance()
                            .getAppData().currentUser.tracking_settings != null && DorbevanApp.getInstance()
                            .getAppData().currentUser.tracking_settings.mixpanel_super_properties != null) {
                        Map<String, String> tracking_settings = DorbevanApp.getInstance()
                                .getAppData().currentUser.tracking_settings.mixpanel_super_properties;
                        if (tracking_settings != null) {
                            for (Map.Entry<String, String> entry : tracking_settings.entrySet()) {
                                String value = entry.getValue();
                                // Matching ignores case, but Boolean.parseBoolean accepts only the
                                // whole word "true" in any case: "TRUE" becomes true, while
                                // "trueish" and "falsey" both become false.
                                if (value != null && (value.toLowerCase().startsWith("true") || value.toLowerCase().startsWith("false"))) { // parsing boolean
                                    boolean entryValue = Boolean.parseBoolean(value);
                                    Logger.i("Mixpanel: Adding boolean SuperProperty from API: " + entry.getKey() + "/" + entryValue);
                                    props.put(entry.getKey(), entryValue);
                                } else if (value != null) { // string or number
                                    try {
                                        // "42" is stored as the int 42; "3.5", "abc" or a number
                                        // outside int range fails parsing and is stored as the
                                        // original string. Null values are skipped.
                                        int entryValue = Integer.parseInt(value);
                                        Logger.i("Mixpanel: Adding int SuperProperty from API: " + entry.getKey() + "/" + entryValue);
                                        props.put(entry.getKey(), entryValue);
                                    } catch (NumberFormatException e) {
                                        Logger.i("Mixpanel: Adding String SuperProperty from API: " + entry.getKey() + "/" + value);
                                        props.put(entry.getKey(), value);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException jse) {
                Logger.i("Mixpanel: Exception when adding Common Super Properties");
            }

            // Runs even after a JSONException, registering whatever keys were added before the
            // failure.
            getMixpanelAPI().registerSuperProperties(props);
        }
    }

    /**
     * The location is saved before sending, so the event carries its own stripped name as "From".
     * replace removes every "On ", so "On Play On Mix" becomes "Play Mix". When Mixpanel is
     * disabled, the location is not updated.
     */
    void sendMixPanelOnEvent(String eventName, JSONObject properties) {
        if (isMixPanelEnabled()) {
            mLastLocation = eventName.replace("On ", "");
            Logger.i("Mixpanel: Saving Last Event Hit Location: " + mLastLocation);
            sendMixPanelEvent(eventName, properties);
        }
    }

    /**
     * Needs a non-null name, a set API and the enabled flag. On large screens and Google TV the
     * event is not tracked, but the staleness check below still runs.
     */
    void sendMixPanelEvent(String eventName, JSONObject properties) {
        if (eventName != null && mMixpanelAPI != null && isMixPanelEnabled()) {
            Logger.i("MixPanelEvent: " + eventName);
            if (properties == null) {
                properties = new JSONObject();
            }
            if (mLastLocation == null) {
                mLastLocation = "";
            }
            // getProperties changes and returns the same object, so a caller's JSONObject gains
            // the "From" key.
            properties = getProperties(properties, "From", mLastLocation);
            if (!DorbevanApp.getInstance().getDeviceManager().largeScreen && !DorbevanApp.getInstance().getDeviceManager().googleTV) {
                mMixpanelAPI.track(eventName, properties);
            }
            
            // Example: lastUpdate at 10:00 and an event at 10:31 is before the thirty-minute
            // cutoff of 10:01, so a silent sync is requested; at 10:20 it is not.
            if (DorbevanApp.getInstance().getAppData().currentUser != null && 
            	DorbevanApp.getInstance().getAppData().loggedIn && 
            	DorbevanApp.getInstance().getAppData().lastUpdate != null && 
            	DorbevanApp.getInstance().getAppData().lastUpdate.isBefore(new DateTime().minusMinutes(MINUTES_BEFORE_USER_IS_OLD_AND_MUST_BE_REFRESHED))) {
           		Logger.i("Mixpanel: TrackerHelper says User data is OLD, refreshing user from API (in the background)");
                mUserManager.syncProfileSilently(DorbevanApp.getInstance().getAppData().currentUser);
            }
        }
    }

    /**
     * Changes the given object, or a new one when it is null, and returns it. Under org.json rules
     * a null value removes the key, and a null id raises the logged JSONException.
     */
    public JSONObject getProperties(JSONObject properties, String id, String value) {
        if (properties == null) {
            properties = new JSONObject();
        }
        try {
            properties.put(id, value);
        } catch (JSONException ignored) {
            Logger.e("Mixpanel: JSON ERROR " + ignored.getMessage());
        }
        return properties;
    }

    /**
     * Math.random() lies in [0,1), so with rate 0.25 about a quarter of draws pass, rate 1.0
     * always passes, and a missing remote setting uses 0.01. The config flag forces true, but the
     * draw is still made and logged.
     */
    public void determineIfTheSessionWillBeTracked() {
        double rate;
        if (DorbevanApp.getInstance().getAppData().getApplicationRemoteSettings() == null) {
            Logger.i("Mixpanel: Still no app remote settings, using 1% sample rate");
            rate = 0.01;
        } else {
            rate = DorbevanApp.getInstance().getAppData().getApplicationRemoteSettings().mixpanel_sample_rate;
            Logger.i("Mixpanel: Using App Remote Settings Panel Rate: " + rate);
        }

        double random = Math.random();
        Logger.i("Mixpanel: SampleRate->" + rate + " - random: " + random);
        boolean lottery = rate >= random;
        if (lottery) {

            Logger.i("Mixpanel: Session selected for tracking!");
        } else {
            Logger.i("Mixpanel: Session not selected for tracking, better luck next time.");
        }

        mSessionTrackable = Config.FORCE_MIXPANEL_ENABLED_BEFORE_LOGIN || lottery;
    }

    /**
     * Sends queued events, drops super properties and identifies as a new random UUID so later
     * events are anonymous; then a new draw decides tracking for the next session.
     */
    public void clearMixPanel() {
        if (DorbevanApp.getInstance().getTracker().getMixpanelAPI() != null) {
            DorbevanApp.getInstance().getTracker().getMixpanelAPI().flush();
            mMixpanelAPI.clearSuperProperties();
            mMixpanelAPI.identify(UUID.randomUUID().toString());
            Logger.i("Mixpanel: Clearing Mix Panel - calling lottery for the next guy in line ");
            determineIfTheSessionWillBeTracked();
            setMixPanelEnabled(mSessionTrackable);
        }
    }

    public boolean isGoogleAnalyticsEnabled() {
        return mGoogleAnalyticsEnabled;
    }

    public void setGoogleAnalyticsEnabled(boolean enabled) {
        mGoogleAnalyticsEnabled = enabled;
    }

    public boolean isMixPanelEnabled() {
        return mMixPanelEnabled;
    }

    public void setMixPanelEnabled(boolean enabled) {
        mMixPanelEnabled = enabled;
    }

    MixpanelAPI getMixpanelAPI() {
        return mMixpanelAPI;
    }

    /**
     * Views are sent whatever isGoogleAnalyticsEnabled returns; only sendGAEvent checks it.
     */
    void sendGAView(String viewName) {
        EasyTracker.getTracker().sendView(viewName);
    }

    /**
     * value is boxed and may be null; it is passed through unchanged.
     */
    void sendGAEvent(String category, String action, String label, Long value) {
        if (isGoogleAnalyticsEnabled()) {
            EasyTracker.getTracker().sendEvent(category, action, label, value);
        }
    }
}
