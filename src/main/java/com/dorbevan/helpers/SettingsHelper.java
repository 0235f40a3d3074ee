/*
 * Sends the user's settings changes to the server. The user's safe-browse flag and three Facebook
 * posting flags become "1"/"0" form fields, which DorbevanApi.updateUser posts for the current
 * user's id. When publish permissions are requested with a token, it first copies the current
 * user's posting flags, then logs in with Facebook through UserManager, and sends the update only
 * from that login's success. mPostParams, mCallback and mConnectedFacebookUser are shared instance
 * state read inside asynchronous callbacks, so a second call before the first finishes replaces
 * them.
 */
package com.dorbevan.helpers;

import android.content.Context;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ConnectedFacebookUser;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.User;
import com.dorbevan.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

public class SettingsHelper {

    private final DorbevanApp mApp;
    private Map<String, Object> mPostParams;
    private E8Callback<User> mCallback;
    private ConnectedFacebookUser mConnectedFacebookUser;

    public SettingsHelper(Context context) {
        mApp = (DorbevanApp) context.getApplicationContext();
    }

    /**
     * Requires mPostParams to exist already, so it runs only after onSettingsChanged creates the
     * map; put overwrites, so calling it twice just refreshes the same three keys.
     */
    private void fillPublishingPostParams(final User user) {
        mPostParams.put("user[connected_facebook_user][post_listens]", user.getConnectedFacebookUser().post_listens ? "1" : "0");
        mPostParams.put("user[connected_facebook_user][post_likes]", user.getConnectedFacebookUser().post_likes ? "1" : "0");
        mPostParams.put("user[connected_facebook_user][post_favs]", user.getConnectedFacebookUser().post_favs ? "1" : "0");
    }

    /**
     * Takes a snapshot of the app's current user's posting flags into a fresh object, which
     * restoreUserPostingChoices later writes back.
     */
    private void storeUserPostingChoices() {
        mConnectedFacebookUser = new ConnectedFacebookUser();
        mConnectedFacebookUser.post_listens = mApp.getAppData().currentUser.getConnectedFacebookUser().post_listens;
        mConnectedFacebookUser.post_favs = mApp.getAppData().currentUser.getConnectedFacebookUser().post_favs;
        mConnectedFacebookUser.post_likes = mApp.getAppData().currentUser.getConnectedFacebookUser().post_likes;
    }

    public void onSettingsChanged(final boolean requestPublishPermissions, final User user, String accessToken, E8Callback<User> callback) {
        // A null user sends nothing and never reaches the callback.
        if (user == null) {
            return;
        }
        mCallback = callback;
        mPostParams = new HashMap<>();
        mPostParams.put("user[mobile_safe_browse]", user.mobile_safe_browse ? "1" : "0");
        // Without a permission request or a token, the update is sent at once with no Facebook
        // login.
        if(!requestPublishPermissions || accessToken == null) {
            fillPublishingPostParams(user);
            updateUser(mPostParams);
        } else {
            storeUserPostingChoices();
            fillPublishingPostParams(user);

            UserManager userManager = new UserManager(mApp);
            userManager.loginWithFacebook(mApp, new E8Callback<ProfileResponse>(null) {
                @Override
                public void success(ProfileResponse response, int statusCode) {
                    // If publish actions were granted, the snapshot is written back and the fields
                    // are refilled; otherwise the fields filled before login are sent unchanged,
                    // and either way the update follows.
                    if(response.user.getConnectedFacebookUser() != null && response.user.getConnectedFacebookUser().granted_publish_actions) {
                        // User has granted permissions
                        restoreUserPostingChoices();
                        fillPublishingPostParams(user);
                    }
                    updateUser(mPostParams);
                }
            }, accessToken, true);
        }
    }

    private void restoreUserPostingChoices() {
        mApp.getAppData().currentUser.getConnectedFacebookUser().post_likes = mConnectedFacebookUser.post_likes;
        mApp.getAppData().currentUser.getConnectedFacebookUser().post_favs = mConnectedFacebookUser.post_favs;
        mApp.getAppData().currentUser.getConnectedFacebookUser().post_listens = mConnectedFacebookUser.post_listens;
    }

    private void updateUser(final Map<String, Object> postParams) {
        // Without app data or a current user, no request is made and the callback is never called.
        if (mApp.getAppData() == null || mApp.getAppData().currentUser == null) {
            return;
        }
        int userId = mApp.getAppData().currentUser.id;
        DorbevanApi api = new DorbevanApi(mApp);
        api.updateUser(postParams, userId, new E8Callback<User>(mCallback) {

            @Override
            public void success(User user, int responseCode) {
                // The base success runs only when a callback was supplied.
                if (mCallback != null) {
                    super.success(user, responseCode);
                }
                // Clears the shared map after success; postParams is this same map, so it must not
                // be reused after the reply.
                mPostParams.clear();
            }
        });
    }
}
