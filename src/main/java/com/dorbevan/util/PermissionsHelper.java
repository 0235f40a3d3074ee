/*
 * Wraps runtime permission checks and requests for one activity and runs a deferred action once
 * access is granted. checkAndRequestPermission runs the action at once when the permission is
 * already held; otherwise getPermission stores it and either shows a rationale dialog or asks the
 * system directly, both with request code 42. The activity must forward its permission results to
 * onRequestPermissionsResult, which runs the stored action only on a matching grant. The single
 * afterPermissionRunnable field means one pending action at a time, and a newer request replaces
 * an older one.
 */
package com.dorbevan.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorbevan.ui.fragments.RequestPermissionDialogFragment;

public class PermissionsHelper {
    public static final int PERMISSION_REQUEST = 42;

    private final Activity activity;
    private Runnable afterPermissionRunnable;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void getPermission(@NonNull String permission, @Nullable Runnable afterPermissionRunnable) {
        this.afterPermissionRunnable = afterPermissionRunnable;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

            // The rationale path hands the same request code to the dialog, and the stored action
            // waits until a result arrives.
            RequestPermissionDialogFragment.newInstance(permission, PERMISSION_REQUEST).show(activity.getFragmentManager(), null);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which matches the single permission these
        // requests ask for.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == PERMISSION_REQUEST) {

            if (afterPermissionRunnable != null) {
                afterPermissionRunnable.run();
            }
        }
        // Cleared on every result, so a denial drops the pending action and a repeated result
        // cannot run it twice.
        afterPermissionRunnable = null;
    }

    /**
     * @param permission a permission string like {@link android.Manifest.permission#READ_CALENDAR}
     */
    public void checkAndRequestPermission(@NonNull String permission, @NonNull final Runnable runAfterPermissionGranted) {
        // Cleared first so a granted check leaves no older action waiting for an unrelated result.
        afterPermissionRunnable = null;
        // granted => run with the permission immediately
        if (hasPermission(permission)) {
            runAfterPermissionGranted.run();
        } else {
            getPermission(permission, runAfterPermissionGranted);
        }
    }
}
