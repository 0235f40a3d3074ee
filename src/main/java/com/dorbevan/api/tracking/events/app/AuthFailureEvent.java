/*
 * Error event on user content named auth failure. source records the authentication type and error
 * records the error response text, each replacing any earlier value for its key.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class AuthFailureEvent extends EventObject {

    public AuthFailureEvent(String pageType) {
        super("auth failure", EVENT_TYPE_ERROR, CONTENT_TYPE_USER, pageType);
    }

    public AuthFailureEvent source(String authType) {
        this.params.put(KEY_AUTH_TYPE, authType);
        return this;
    }

    public AuthFailureEvent error(String errorResponse) {
        this.params.put(KEY_ERROR_RESPONSE, errorResponse);
        return this;
    }
}
