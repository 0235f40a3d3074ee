/*
 * Scroll-type event named refresh feed, whose content type is stored as null.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class RefreshFeedEvent extends EventObject {

    public RefreshFeedEvent(String pageType) {
        super("refresh feed", "scroll", null, pageType);

    }
}
