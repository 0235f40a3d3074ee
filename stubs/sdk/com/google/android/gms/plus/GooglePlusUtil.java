// Stand-in for play-services-plus' com.google.android.gms.plus.GooglePlusUtil (not served): the error
// dialog for a sign-in error code, handed on to Play services' own error dialog.
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class GooglePlusUtil {
    private GooglePlusUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
    }
}
