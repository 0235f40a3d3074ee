// Stand-in for Simple Facebook's com.sromku.simple.fb.SimpleFacebook (simple-fb and the Facebook SDK
// are not served). It answers as the real one does on a device with no Facebook account: nobody is
// logged in, a login ends in the listener's onCancel (posted to the main thread, as the login screen
// would return), asking for permissions fails as not logged in, and logout finds nobody to log out.
// Nothing here ever signs anybody in.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

public class SimpleFacebook {
    private static SimpleFacebook sInstance;
    private static SimpleFacebookConfiguration sConfiguration = new SimpleFacebookConfiguration.Builder().build();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;

    /** Stands in for com.facebook.AccessToken, which a login would give; none is ever given here. */
    public static final class AccessToken {
        private final String mToken;

        private AccessToken(String token) {
            mToken = token;
        }

        public String getToken() {
            return mToken;
        }
    }

    private SimpleFacebook() {
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new SimpleFacebook();
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    public static synchronized SimpleFacebook getInstance() {
        return sInstance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    /** No Facebook session can exist here. */
    public boolean isLogin() {
        return false;
    }

    public AccessToken getAccessToken() {
        return null;
    }

    public void login(final OnLoginListener onLoginListener) {
        if (onLoginListener == null) {
            return;
        }
        if (mActivity == null) {
            onLoginListener.onFail("You must initialize the SimpleFacebook instance with your current Activity");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoginListener.onCancel();
            }
        });
    }

    public void requestNewPermissions(Permission[] permissions, OnNewPermissionsListener listener) {
        if (listener != null) {
            listener.onFail("You are not logged in");
        }
    }

    public void logout(OnLogoutListener onLogoutListener) {
        if (onLogoutListener != null) {
            onLogoutListener.onLogout();
        }
    }

    /** Nothing was started for a result, so there is nothing to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void clean() {
        mActivity = null;
    }
}
