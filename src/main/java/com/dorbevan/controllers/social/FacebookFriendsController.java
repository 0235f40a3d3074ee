/*
 * Supplies the Facebook requests for SocialFriendsController, which runs a reload, then repeated
 * polls through its shared callbacks until the friend list is cached.
 */
package com.dorbevan.controllers.social;

import android.content.Context;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.core.Actions;

public class FacebookFriendsController extends SocialFriendsController {

    public FacebookFriendsController(Context context) {
        super(context, Actions.GET_FACEBOOK_FRIENDS);
        // The shared callbacks accept only responses whose partner equals this value.
        mType = SocialFriendsController.FACEBOOK;
    }
    @Override
    public void fetch() {
        DorbevanApi api = new DorbevanApi(mApp);
        // A reply that confirms a connected account makes mReloadCallback start poll.
        api.reloadFacebookFriends(mReloadCallback);
    }

    @Override
    protected void poll() {
        DorbevanApi api = new DorbevanApi(mApp);
        api.facebookFriends("get_when_loaded", mGetCallback);
    }
}
