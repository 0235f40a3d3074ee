/*
 * Holds the app-wide session state: the current user, play token, login flags and remote settings.
 * setCurrentUser keeps loggedIn in step with the user and applies the user's tracking settings to
 * the push SDK. The reset methods clear this state together with the mix controllers reached
 * through the injected app. The app field is set by injection after construction, so every method
 * that touches it needs injection to have run first.
 */
package com.dorbevan.model;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ApplicationRemoteSettings;
import com.dorbevan.commons.model.User;
import com.dorbevan.database.ApiUrlSQLManager;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.kahuna.sdk.Kahuna;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class ApplicationData {

    public User currentUser = null;
    public String playToken = null;
    public boolean newUserStart;
    public boolean appStarted;
    public boolean loggedIn = false;
    public DateTime lastUpdate;

    @Inject
    DorbevanApp app;

    /**
     * Boxed so it can hold null as well as true or false; resetUserInfo puts it back to null.
     */
    public Boolean successfullyAutoLoggedIn;
    private ApplicationRemoteSettings mApplicationRemoteSettings;

    @Inject
    ApplicationData (){

    }

    public void setCurrentUser(User usr) {
        currentUser = usr;

        // A null user only clears loggedIn and leaves push and tracker state as they were.
        if(usr != null) {
            loggedIn = true;

            if(usr.tracking_settings != null) {
                // The user's push preference decides the push state, and user attributes are sent
                // only while push is enabled.
                boolean pushEnabled = new PreferenceManager(app).getBooleanPreference(R.string.push_notification_pref_key);
                if (pushEnabled) {
                    Kahuna.getInstance().enablePush();

                    if (usr.tracking_settings.kahuna_attributes != null) {
                        Kahuna.getInstance().setUserAttributes(usr.tracking_settings.kahuna_attributes);
                    }
                } else {
                    Kahuna.getInstance().disablePush();
                }

                // The tracker is told of the change only when the user carries tracking settings.
                app.getTracker().updatedAppSettings();
            }
        } else {
            loggedIn = false;
        }

    }

    public void resetUserInfo() {
        // Clears the play token and auto-login result as well, and leaves no active mix set.
        setCurrentUser(null);
        loggedIn = false;
        playToken = null;
        successfullyAutoLoggedIn = null;
        app.getMixSetsController().setActiveMix(null);
    }

    public void resetPlaybackInfo() {
        app.getMixSetsController().resetActiveMix();
        app.getMixTracksController().clearCurrentMixTrackList();
    }

    /**
     * Drops the playback state (and the persisted last mix), then the user's session.
     */
    public void resetAll() {
        resetPlaybackInfo();
        resetUserInfo();
    }

    public ApplicationRemoteSettings getApplicationRemoteSettings() {
        return mApplicationRemoteSettings;
    }

    public void setApplicationRemoteSettings(ApplicationRemoteSettings applicationRemoteSettings) {
        mApplicationRemoteSettings = applicationRemoteSettings;

        // A null settings object is still stored, but the API URL table is refreshed only when the
        // new settings carry API URLs.
        if(null!=mApplicationRemoteSettings && mApplicationRemoteSettings.api_urls != null) {
            new ApiUrlSQLManager(app).updateAllURLs();
        }
    }
}
