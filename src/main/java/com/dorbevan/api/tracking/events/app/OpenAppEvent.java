/*
 * Session event named open app with content type app, whose context is passed in at construction.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class OpenAppEvent extends EventObject {

    /**
     * These three values equal the strings returned by EventObject.getUserContext, so its result
     * can be passed straight in as the context.
     */
    public static final String CONTEXT_NEW_USER = "new user";
    public static final String CONTEXT_LOGGED_IN_RETURNING = "logged in returning";
    public static final String CONTEXT_LOGGED_OUT_RETURNING = "logged out returning";

    public OpenAppEvent(String pageType, String context) {
        super("open app", "session", "app", pageType);
        this.params.put(KEY_EVENT_CONTEXT, context);
    }
}
