package com.dorbevan.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.dorbevan.Config;
import com.dorbevan.enums.Environment;
import com.dorbevan.manager.Preferences.PreferenceManager;

/**
 * Values a development build lets the developer change from the settings screen's dev section.
 */
public final class DevHelper {

    /**
     * The production cast receiver; also the default of the dev receiver list in SettingsFragment.
     */
    public static final String CAST_RECEIVER_ID = "CCCD6DD7";

    private DevHelper() {
    }

    /**
     * In DEVELOPMENT the receiver picked under "Dev Cast Receiver" is used, falling back to the
     * production receiver until one is picked. Every other environment uses the production one.
     */
    public static String getCastReceiverId(Context context) {
        if (Config.currentEnvironment.equals(Environment.DEVELOPMENT)) {
            String devId = new PreferenceManager(context).getStringPreference(PreferenceManager.DEV_CAST_APP_ID);
            if (!TextUtils.isEmpty(devId)) {
                return devId;
            }
        }
        return CAST_RECEIVER_ID;
    }
}
