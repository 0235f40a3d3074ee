/*
 * Supplies the Google+ requests for SocialFriendsController, which runs a reload, then repeated
 * polls through its shared callbacks until the friend list is cached.
 */
package com.dorbevan.controllers.social;

import android.content.Context;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.core.Actions;

public class GooglePlusFriendsController extends SocialFriendsController {

    public GooglePlusFriendsController(Context context) {
        super(context, Actions.GET_GOOGLE_PLUS_FRIENDS);
        // Responses must carry this exact partner string, which differs from the "googleplus" name
        // of SocialType.GOOGLE_PLUS.
        mType = SocialFriendsController.GOOGLEPLUS;
    }

    @Override
    public void fetch() {
        DorbevanApi api = new DorbevanApi(mApp);
        api.reloadGoogleFriends(mReloadCallback);
    }

    @Override
    protected void poll() {
        DorbevanApi api = new DorbevanApi(mApp);
        // Replies reach mGetCallback, which re-polls on a delay while contacts are still updating.
        api.googleFriends("get_when_loaded", mGetCallback);
    }
}
