package com.dorbevan.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorbevan.R;
import com.dorbevan.manager.Preferences.PreferenceManager;

import javax.inject.Inject;

/**
 * Used for getting version codes and helping determine first load scenarios. <br>
 * This class is composed of the following main attributes:
 * 
 * <TABLE>
 * <THead>
 * <TR>
 * <TH>Key</TH>
 * <TH>Value</TH>
 * </TR>
 * </THead>
 * <Tbody>
 * <TR>
 * <TD>Current App Version</TD>
 * <TD>Setup in the manifest or build file.</TD>
 * </TR>
 * <TR>
 * <TD>Prior App Version</TD>
 * <TD>Retrieved from the preferences.</TD>
 * </TR>
 * <TR>
 * <TD>Major Point Minor Version</TD>
 * <TD>The major point minor version. For instance 1.2.</TD>
 * </TR>
 * <TR>
 * <TD>First Run</TD>
 * <TD>True if no application version has ever been set or the value set by
 * {@link #saveVersion()} is less than the value in the manifest.</TD>
 * </TR>
 * </Tbody>
 * </TABLE>
 */
public class VersionManager {
    private final Context mContext;
    private final PreferenceManager mPreferenceManager;
    private final int currentVersionCode;
    private int priorVersionCode;
    private PackageInfo packageInfo;
    private boolean firstRun;

    @Inject
    public VersionManager(Context context) {
        mContext = context;
        try {
            // Set our package info so we can read the version code and name
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Create a new package info
            packageInfo = new PackageInfo();
        }

        mPreferenceManager = new PreferenceManager(context);

        currentVersionCode = packageInfo.versionCode;
        // 0 here is treated as "no version stored".
        priorVersionCode = mPreferenceManager.getIntPreference(R.string.app_version_key);

        // A version stored in the legacy preference file takes precedence
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("com.dorbevan.preferences", Context.MODE_PRIVATE);
        int priorVersionCodeFix = sharedPrefs.getInt(
            "SHARED_PREFERENCE_APP_VERSION", 0);
        // A nonzero value under the legacy key overrides the regular preference.
        if (priorVersionCodeFix != 0) {
            priorVersionCode = priorVersionCodeFix;
        }

        // True on the first install or an upgrade, for example stored 95 and current 101.
        // Same-version and downgrade runs give false.
        if (priorVersionCode == 0 || priorVersionCode < currentVersionCode) {
            firstRun = true;
        }
    }

    /**
     * @return The {@link PackageInfo#versionCode}. The build number from the
     *         build file or manifest.
     */
    public int getVersionCode() {
        return currentVersionCode;
    }

    /**
     * @return The last version of this application that had the preference set.
     */
    public int getPriorVersionCode() {
        return priorVersionCode;
    }

    /**
     * @return {@link PackageInfo#versionName}. The user facing version name
     *         from the build file or manifest.
     */
    public String getVersionName() {
        return packageInfo.versionName;
    }

    /**
     * @return The major point minor version. For instance 1.2.
     */
    public String getMajorPointMinorVersion() {
        String majorVersion = null;
        String minorVersion = null;
        if (packageInfo.versionName != null) {
            // Examples: "2.3.1" gives "2.3", "2.3" gives "2.3", "2" gives "", ".5" gives "", and
            // "2." gives "2.".
            int pos = packageInfo.versionName.indexOf(".");
            if (pos > 0) {
                majorVersion = packageInfo.versionName.substring(0, pos);

                int pos2 = packageInfo.versionName.indexOf(".", pos + 1);
                // A second dot is only searched after pos, so pos2 is either -1 or greater than
                // pos.
                if (pos2 > 0) {
                    minorVersion = packageInfo.versionName.substring(pos + 1, pos2);
                } else {
                    minorVersion = packageInfo.versionName.substring(pos + 1);
                }
            }
        }
        StringBuilder buffer = new StringBuilder();
        if (majorVersion != null) {
            buffer.append(majorVersion);
        }
        if (minorVersion != null) {
            buffer.append(".").append(minorVersion);
        }
        return buffer.toString();
    }

    /**
     * @return If this is the first run.
     */
    public boolean isFirstRun() {
        return firstRun;
    }

    /**
     * Save the current version into the shared preferences.
     */
    public void saveVersion() {
        mPreferenceManager.setPreference(R.string.app_version_key, currentVersionCode);
    }

    /**
     * Code that must be run every time the app starts up after a new version is
     * installed. Saves the current version to preferences and clears the first
     * run flag.
     */
    public void runVersionCheckStartupTasks() {
        // These are independent branches, so an upgrade crossing both thresholds (for example 20
        // to 105) runs both. A prior version of exactly 100 matches the second branch.
        if (currentVersionCode >= 32 && priorVersionCode < 32) {
            // Delete old preferences for previous versions below 32
            mPreferenceManager.clearPreference(R.string.app_version_key);
        }
        if (currentVersionCode > 100 && priorVersionCode <= 100) {
            SharedPreferences sharedPrefs = mContext.getSharedPreferences("com.dorbevan.preferences", Context.MODE_PRIVATE);
            // This clears the whole legacy file, including SHARED_PREFERENCE_APP_VERSION, so the
            // constructor stops seeing the legacy override.
            sharedPrefs.edit().clear().commit();
        }

        // Save the current version
        saveVersion();
        firstRun = false;
    }
}
