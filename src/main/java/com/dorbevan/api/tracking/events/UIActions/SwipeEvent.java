/*
 * Swipe event on a page, with left and right setters for the direction context and page-dependent
 * checks before logging.
 */
package com.dorbevan.api.tracking.events.UIActions;

import com.dorbevan.api.tracking.events.EventObject;

public class SwipeEvent extends EventObject{

    public SwipeEvent(String pageType) {
        super(EVENT_TYPE_SWIPE, EVENT_TYPE_SWIPE, CONTENT_TYPE_PAGE, pageType);
    }

    /**
     * Calling left and then right keeps right, because both setters write the same context key.
     */
    public EventObject left() {
        this.params.put(KEY_EVENT_CONTEXT, "left");
        return this;
    }

    public EventObject right() {
        this.params.put(KEY_EVENT_CONTEXT, "right");
        return this;
    }

    /**
     * Explore results and mix pages need both a mix id and a smart id, and either page gives the
     * same Explore message. Home needs only a mix id, and other pages pass. The direction is not
     * checked, so a swipe with no context still logs.
     */
    @Override
    protected void validateFields() throws IllegalStateException {
        String page_type = (String) this.params.get(KEY_PAGE_TYPE);
        if((Page.EXPLORE_RESULTS.equals(page_type) || Page.MIX.equals(page_type)) && (!this.params.containsKey(EventObject.KEY_MIX_ID) || !this.params.containsKey(EventObject.KEY_SMART_ID))) {
            throw new IllegalStateException("Swipe on page Explore must include a mix id & smart id");
        }
        else if(Page.HOME.equals(page_type) && !this.params.containsKey(EventObject.KEY_MIX_ID)) {
            throw new IllegalStateException("Swipe on Home must include a mix id");
        }
    }
}
