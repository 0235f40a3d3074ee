/*
 * Handles uncaught exceptions for the whole process. It remembers the default handler that was in
 * place when it was constructed. Every exception is logged. A ClassCastException goes no further.
 * Any other exception marks the app as crashed, resets app data, cancels notifications and is then
 * passed to the remembered handler.
 */
package com.dorbevan.error;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.dorbevan.application.DorbevanApp;

public class DorbevanUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultSystemUEH;
    private NotificationManager notificationManager = null;

    public DorbevanUncaughtExceptionHandler(Context context) {
        // This captures whichever handler is the default at construction, so it must be built
        // before it is installed as the default.
        this.defaultSystemUEH = Thread.getDefaultUncaughtExceptionHandler();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        String exception = "Exception: " + ex.toString();
        Log.e("8tracks", "8tracks crashed: " + exception);

        if (ex instanceof java.lang.ClassCastException) {
            Log.e("8tracks", "MOPUB CRASH, SKIPPING!");
        } else {
            DorbevanApp.getInstance().setDidCrashOnLastLaunch(true);
            DorbevanApp.getInstance().getAppData().resetAll();
            if (notificationManager != null) {
                // Any failure while cancelling is printed and swallowed, so the crash still
                // reaches the remembered handler.
                try {
                    notificationManager.cancelAll();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            notificationManager = null;

            this.defaultSystemUEH.uncaughtException(thread, ex);
        }
    }
}
