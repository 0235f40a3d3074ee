/*
 * Maps a SocialType to the friends controller held by the application object, with the Facebook
 * controller as fallback. SocialType names are "facebook" and "googleplus"; the controllers match
 * server replies against their own partner strings, not these.
 */
package com.dorbevan.controllers.social;

import android.content.Context;

import com.dorbevan.application.DorbevanApp;

public final class SocialFriendsFactory {
    public static SocialFriendsController buildSocialFriendsController(Context context, SocialType social) {
        // The context's application must be a DorbevanApp, or this cast throws.
        DorbevanApp app = (DorbevanApp)context.getApplicationContext();
        switch (social) {
            case FACEBOOK:
                return app.getFacebookFriendsController();
            case GOOGLE_PLUS:
                return app.getGooglePlusFriendsController();
        }
        return app.getFacebookFriendsController();
    }

    private SocialFriendsFactory() {
    }

    public enum SocialType {
        FACEBOOK("facebook"), GOOGLE_PLUS("googleplus");
        private final String name;

        private SocialType(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
}
