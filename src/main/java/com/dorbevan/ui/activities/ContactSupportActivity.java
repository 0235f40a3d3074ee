/*
 * Fills in a send-log library activity for support mail: the address comes from a string resource,
 * the subject carries the current user's login or a no-user marker, and the message body lists app
 * version, device, OS build and the attached log's size. User data is read through an application
 * object cached on first use.
 */
package com.dorbevan.ui.activities;

import android.content.pm.PackageManager;
import android.os.Build;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;

import java.io.File;
import java.util.Locale;

import org.l6n.sendlog.library.SendLogActivityBase;

import timber.log.Timber;

public class ContactSupportActivity extends SendLogActivityBase {

    private DorbevanApp mApp;

    @Override
    protected String getDestinationAddress() {
        // Builds a one-element array and takes element 0, so the result is just the support_email
        // string.
        return new String[]{getString(R.string.support_email)}[0];
    }

    @Override
    protected String getSubject() {

        // The base subject is discarded; the subject returned below is built here instead.
        super.getSubject();

        // A missing app data object, user or login at any level gives the no-user subject.
        if ( getDorbevanApp().getAppData() == null
                || getDorbevanApp().getAppData().currentUser == null
                || getDorbevanApp().getAppData().currentUser.login == null ) {
            return "8tracks Android Support (NO USER)";
        } else {
            return String.format(Locale.getDefault(), "8tracks Android Support (%s)", getDorbevanApp().getAppData().currentUser.login);
        }

    }

    @Override
    protected String getMessageText(File logFile, PackageManager pm) {
        String versionName;
        try {
            // The version name is given a leading space for the format; the "Undefined" fallback
            // has none.
            versionName = " " + pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Version name not found");
            versionName = "Undefined";
        }

        // Stays empty when no login is known, so the greeting reads "Hey, thanks"; with a login it
        // becomes "Hey <login>, thanks".
        String username = "";

        if ( getDorbevanApp().getAppData() != null &&
                getDorbevanApp().getAppData().currentUser != null &&
                getDorbevanApp().getAppData().currentUser.login != null ) {

            username = " " +  getDorbevanApp().getAppData().currentUser.login;
        }

        // Size is rounded to the nearest kilobyte by adding 512 before dividing: 1536 bytes gives
        // 2048 / 1024 = 2, 1535 gives 2047 / 1024 = 1.
        return String.format(
                "Version: 8tracks %1$s\nDevice: %2$s %3$s\nAndroid OS: %4$s %5$s\nAttachment: %6$s (%7$s kb)\n\nHey%8$s, thanks for helping us improve your user experience!\nDrop us a line or two about why you're sending in logs so we know what to look for:\n\n",
                versionName, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE, Build.ID,
                logFile.getName(), (logFile.length() + 512) / 1024, username);
    }

    /**
     * Casts and caches the application object on the first call; later calls return the cached
     * one.
     */
    private DorbevanApp getDorbevanApp() {
        if ( mApp == null ) {
            mApp = (DorbevanApp) getApplication();
        }

        return mApp;
    }

}
