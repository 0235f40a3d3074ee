/*
 * Scroll event on a page, with its context set to down in the constructor.
 */
package com.dorbevan.api.tracking.events.UIActions;

import com.dorbevan.api.tracking.events.EventObject;

public class ScrollEvent extends EventObject {

    public ScrollEvent(String pageType) {
        super(EVENT_TYPE_SCROLL, EVENT_TYPE_SCROLL, CONTENT_TYPE_PAGE, pageType);
        this.params.put(KEY_EVENT_CONTEXT, "down");
    
    }
}
