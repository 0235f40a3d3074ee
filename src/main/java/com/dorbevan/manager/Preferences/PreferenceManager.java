/*
 * Wraps a SharedPreferences store so that callers name settings by string-resource id instead of
 * raw key text. Every getter, setter and clearPreference first turns the id into its key through
 * getPreferenceKey, which reads the stored Context's resources. Reads fall back to fixed per-type
 * defaults, and writes go through apply. Subclasses in this package use the same sharedPreferences
 * field directly with literal keys of their own.
 */
package com.dorbevan.manager.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevan.R;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class PreferenceManager {

    /**
     * Each constant holds an R.string id, not the key itself, so the key saved on disk is the text
     * of that string resource.
     */
    public static final int USE_EXOPLAYER = R.string.use_exoplayer_key;

    public static final int DONT_DIM_SCREEN = R.string.dim_screen_key;
    public static final int HIDE_NSFW = R.string.hide_nsfw_pref_key;
    public static final int PLAY_TOKEN = R.string.play_token_key;

    public static final int PUSH_NOTIFICATIONS = R.string.push_notification_pref_key;
    public static final int PUSH_NOTIFICATIONS_LIKES = R.string.likes_pref_key;
    public static final int PUSH_NOTIFICATIONS_COMMENTS = R.string.comments_pref_key;
    public static final int PUSH_NOTIFICATIONS_FOLLOWS = R.string.follows_pref_key;
    public static final int PUSH_NOTIFICATIONS_MENTIONS = R.string.mentions_pref_key;

    public static final int FACEBOOK = R.string.facebook_pref_key;

    public static final int SHOW_LOCKSCREEN = R.string.show_lockscreen_pref_key;
    public static final int AUTO_PAUSE = R.string.auto_pause_key;

    public static final int ABOUT = R.string.about_pref_key;

    public static final int DEV_CAST_APP_ID = R.string.dev_cast_key;

    public static final int SHOW_GIFS = R.string.show_gifs_pref_key;

    public static final int APP_VERSION = R.string.app_version_key;

    public static final int FIRST_LAUNCH = R.string.first_launch_key;

    public static final int USER_ID = R.string.user_id_key;

    public static final int HAS_ASKED_TO_SHARE = R.string.has_asked_to_share_key;

    public static final int GIF_ERROR = R.string.gif_error_key;

    public static final int FACEBOOK_TOKEN = R.string.facebook_token_key;
    public static final int FACEBOOK_TOKEN_EXPIRES = R.string.facebook_token_expires_key;

    public static final int DISMISSED_HOME_MESSAGES = R.string.dismissed_home_messages;

    /**
     * Both fields are package-visible, so subclasses here can read and write the same store
     * without going through resource ids.
     */
    SharedPreferences sharedPreferences;
    Context context;

    /**
     * Fallbacks for an absent key: strings read as null and ints read as -1. Booleans read as
     * true, except for the ids listed in getBooleanPreference.
     */
    public static final boolean DEFAULT_BOOLEAN_VAL = true;
    public static final String DEFAULT_STRING_VAL = null;
    public static final int DEFAULT_INT_VAL = -1;

    /**
     * Dagger reaches this constructor through PreferenceManager_Factory. It keeps the given
     * Context as passed, whereas the public constructor stores the application context.
     */
    @Inject
    PreferenceManager(Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Uses the app's default SharedPreferences and keeps only the application context, so an
     * Activity passed in is not held.
     */
    public PreferenceManager(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An id that is not a string resource makes getString throw Resources.NotFoundException.
     */
    public String getPreferenceKey(int preference) {
        return context.getResources().getString(preference);
    }

    public boolean getBooleanPreference(int preferenceId) {
        boolean defaultVal = DEFAULT_BOOLEAN_VAL;

        // Default false booleans
        switch (preferenceId) {
            case DONT_DIM_SCREEN:
            case HAS_ASKED_TO_SHARE:
            case FIRST_LAUNCH:
            case USE_EXOPLAYER:
                defaultVal = false;
                break;
        }

        // Example: with nothing stored, HIDE_NSFW reads true and FIRST_LAUNCH reads false; a
        // stored value wins over either default.
        return sharedPreferences.getBoolean(getPreferenceKey(preferenceId), defaultVal);
    }

    public String getStringPreference(int preferenceId) {
        return sharedPreferences.getString(getPreferenceKey(preferenceId), DEFAULT_STRING_VAL);
    }

    /**
     * An absent key yields a fresh empty HashSet rather than null.
     */
    public Set<String> getStringSetPreference(int preferenceId) {
        return sharedPreferences.getStringSet(getPreferenceKey(preferenceId), new HashSet<String>());
    }

    /**
     * -1 also marks "not set", so a stored -1 cannot be told apart from a missing value.
     */
    public int getIntPreference(int preferenceId) {
        return sharedPreferences.getInt(getPreferenceKey(preferenceId), DEFAULT_INT_VAL);
    }

    /**
     * All setters use apply, which updates memory at once and writes to disk in the background
     * without reporting failure.
     */
    public void setPreference(int preferenceId, boolean value) {
        sharedPreferences.edit()
                .putBoolean(getPreferenceKey(preferenceId), value)
                .apply();
    }

    public void setPreference(int preferenceId, String value) {
        sharedPreferences.edit()
                .putString(getPreferenceKey(preferenceId), value)
                .apply();
    }

    public void setPreference(int preferenceId, int value) {
        sharedPreferences.edit()
                .putInt(getPreferenceKey(preferenceId), value)
                .apply();
    }

    public void setPreference(int preferenceId, Set<String> value) {
        sharedPreferences.edit()
                .putStringSet(getPreferenceKey(preferenceId), value)
                .apply();
    }

    public void clearPreference(int preferenceId) {
        sharedPreferences.edit()
                .remove(getPreferenceKey(preferenceId))
                .apply();
    }

    /**
     * Listeners receive the resolved string key, not the R.string id, so compare it against
     * getPreferenceKey(id).
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Removes every entry in the backing store, including literal-keyed entries that subclasses
     * keep there.
     */
    public void clearAll() {
        sharedPreferences.edit()
                .clear()
                .apply();
    }

}
