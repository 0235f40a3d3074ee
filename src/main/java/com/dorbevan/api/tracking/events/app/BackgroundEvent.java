/*
 * Event named app to background whose type and content type are both app.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class BackgroundEvent extends EventObject {

    public BackgroundEvent(String pageType) {
        super("app to background", "app", "app", pageType);
    }
}
