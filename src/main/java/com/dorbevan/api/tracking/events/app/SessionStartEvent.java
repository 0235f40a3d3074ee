/*
 * Session event named session start. It takes no page, so getPage returns null.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class SessionStartEvent extends EventObject {

    public SessionStartEvent() {
        super("session start", "session", "session", null);
    }
}
