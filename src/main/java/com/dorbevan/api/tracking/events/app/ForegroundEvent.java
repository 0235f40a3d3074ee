/*
 * Event named app to foreground whose type and content type are both app.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class ForegroundEvent extends EventObject {

    public ForegroundEvent(String pageType) {
        super("app to foreground", "app", "app", pageType);
    }
}
