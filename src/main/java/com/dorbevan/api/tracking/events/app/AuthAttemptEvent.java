/*
 * Click event on user content named auth attempt; source stores the authentication type, such as
 * one of EventObject's auth source constants.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class AuthAttemptEvent extends EventObject {

    public AuthAttemptEvent(String pageType) {
        super("auth attempt", EVENT_TYPE_CLICK, CONTENT_TYPE_USER, pageType);
    }

    public AuthAttemptEvent source(String authType) {
        this.params.put(KEY_AUTH_TYPE, authType);
        return this;
    }
}
