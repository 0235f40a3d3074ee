/*
 * Describes a successful receipt of explore results for a page. Validation fails unless a smart_id
 * entry has been put into params after construction.
 */
package com.dorbevan.api.tracking.events.explore;

import com.dorbevan.api.tracking.events.EventObject;

public class ExploreResultsReceivedEvent extends EventObject {

    public ExploreResultsReceivedEvent (String page) {
        super("received explore results", "success", "tag", page);
    }
    @Override
    protected void validateFields() throws IllegalStateException {
        // The constructor never sets smart_id, so a caller has to add it to params or this check
        // throws.
        if (!this.params.containsKey("smart_id")) {
            throw new IllegalStateException("ExploreResultsReceived must include a smart id");
        }
    }
}
