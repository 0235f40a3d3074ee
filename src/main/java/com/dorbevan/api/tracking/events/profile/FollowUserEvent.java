/*
 * Builds a click event for following a user, passing the given name to EventObject. Validation
 * fails until a profile_id entry is present in params.
 */
package com.dorbevan.api.tracking.events.profile;

import com.dorbevan.api.tracking.events.EventObject;

public class FollowUserEvent extends EventObject {

    public FollowUserEvent (String dj) {
        super("follow user", "click", "dj", dj);
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // Nothing here sets profile_id, so the caller must add it.
        if (!params.containsKey("profile_id")) throw new IllegalStateException("FollowUserEvent must include a profile id");
    }
}
