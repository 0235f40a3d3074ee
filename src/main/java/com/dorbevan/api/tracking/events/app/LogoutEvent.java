/*
 * Click event named logout with content type session, on the given page.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class LogoutEvent extends EventObject {

    public LogoutEvent(String pageType) {
        super("logout", "click", "session", pageType);
    }
}
