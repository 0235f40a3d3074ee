/*
 * Builds a click event for setting a filter mix on a page and stores the caller's context string.
 * Validation fails until smart_id is also present in params.
 */
package com.dorbevan.api.tracking.events.explore;

import com.dorbevan.api.tracking.events.EventObject;

public class FilterSetEvent extends EventObject {

    public FilterSetEvent (String pageName, String eventContext) {
        super("filter mix set", "click", "mix set", pageName);
        // The context goes into the inherited params map under event_context, exactly as given.
        this.params.put("event_context", eventContext);
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // Nothing in this class adds smart_id, so the caller must supply it.
        if (!this.params.containsKey("smart_id")) {
            throw new IllegalStateException("FilterSetEvent must include a smart id");
        }
    }
}
