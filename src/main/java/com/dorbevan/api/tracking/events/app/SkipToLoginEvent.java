/*
 * Click event named skip to login with content type tutorial, with its page fixed to landing.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class SkipToLoginEvent extends EventObject {

    public SkipToLoginEvent(String shareTarget, String userCopyPosted, String errorMessage, String pagetype) {
        super("skip to login", "click", "tutorial", "landing");
    }
}
