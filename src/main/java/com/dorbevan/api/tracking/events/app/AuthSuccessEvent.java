/*
 * Success event on user content named auth success, recording the authentication type and an auth
 * method derived from the page.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.Page;

public class AuthSuccessEvent extends EventObject {

    public AuthSuccessEvent(String pageType) {
        super("auth success", EVENT_TYPE_SUCCESS, CONTENT_TYPE_USER, pageType);
    }

    /**
     * The method depends on the page type set at construction. On signup or login pages, true
     * gives signup and false gives login. On any other page, e.g. settings, it is connect whatever
     * the flag is. It overwrites any value set through authMethod.
     */
    public AuthSuccessEvent newUser(boolean newUser) {
        String pageType = (String) this.params.get(KEY_PAGE_TYPE);
        if (Page.SIGNUP.equals(pageType) || Page.LOGIN.equals(pageType)) {
            if (newUser) {
                this.params.put(KEY_AUTH_METHOD, "signup");
            }
            else {
                this.params.put(KEY_AUTH_METHOD, "login");
            }
        }
        else {
            this.params.put(KEY_AUTH_METHOD, "connect");
        }

        return this;
    }

    public AuthSuccessEvent source(String authType) {
        this.params.put(KEY_AUTH_TYPE, authType);
        return this;
    }
}
