/*
 * Exchanges an external sign-in access token for the app's user response.
 * authenticateGooglePlusWith8tracks stores the token, builds the callback URI, wraps the caller's
 * callback in a UserResponseCallback tagged with this action, and starts the request. exec then
 * sends it on a new thread and parses the reply as UserResponse.
 */
package com.dorbevan.api.requests.v3;

import android.content.Context;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorbevan.Config;
import com.dorbevan.DorbevanApp;
import com.dorbevan.api.DorbevanAPIConstants;
import com.dorbevan.api.callbacks.UserResponseCallback;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.Actions;
import com.dorbevan.model.UserResponse;
import com.dorbevan.util.Logger;

public class GooglePlusLoginRequest extends BaseRequest {

    private UserResponseCallback localCallback;
    private String accessToken;

    public GooglePlusLoginRequest(Context context) {
        super(context);

        mAction = Actions.GOOGLE_PLUS_LOGIN;
    }

    @Override
    protected void constructUri() {
        // A local builder with the same scheme, host and api_version as the inherited static one
        // is created here and hides that field within this method. No user token is appended,
        // unlike in TracksPlayedRequest.
        Uri.Builder baseUriBuilder = new Uri.Builder()
                .scheme("https")
                .authority(DorbevanAPIConstants.REQUEST_HOST)
                .appendQueryParameter("api_version", "3");

        // appendQueryParameter percent-encodes the plus signs in include, so the server receives
        // them as literal '+' characters rather than as spaces.
        uriBuilder = baseUriBuilder.build().buildUpon().path("auth/google-plus/callback.json")
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("include", "profile+location+followed+profile_counts+auth_token+presets+connected_facebook_user+owner+tracking_settings+demographics");

        // The tracking flag is read when the URI is built, so the request reflects the tracker
        // setting at the time of the call.
        if (DorbevanApp.getInstance().getTracker().isMixPanelEnabled()) {
            uriBuilder.appendQueryParameter("mixpanel_enabled", "1");
        }
    }


    @Override
    protected void exec() {
        // A null token, a null context, or any action state other than STATE_START drops the
        // request without the callback ever being invoked.
        if (accessToken != null && originalContext != null && DorbevanApp.getInstance().getActionController().getActionStatus(mAction) == ActionController.State.STATE_START) {

            new Thread() {
                @Override
                public void run() {
                    if (running) {
                        AQuery aq = new AQuery((Context) originalContext);

                        if (Config.USE_PROXY) {
                            aq.proxy(Config.PROXY_HOST, Config.PROXY_PORT);
                        }
                        // Only the path is logged so the access token stays out of the log
                        Logger.d("8tAPI", "exec() GooglePlusRequest: launching aq ajax: "+uriBuilder.build().getPath());
                        aq.ajax(uriBuilder.build().toString(), UserResponse.class, localCallback);
                    }
                }
            }.start();
        }
    }

    public void authenticateGooglePlusWith8tracks(String accessToken, AjaxCallback<UserResponse> callback) {
        this.accessToken = accessToken;
        constructUri();
        localCallback = new UserResponseCallback(mAction, callback);

        startRequest();
    }

}
