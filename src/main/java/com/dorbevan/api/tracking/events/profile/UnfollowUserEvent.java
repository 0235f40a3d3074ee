/*
 * Builds a click event for unfollowing a user, passing the given name to EventObject. Validation
 * fails until a profile_id entry is present in params.
 */
package com.dorbevan.api.tracking.events.profile;

import com.dorbevan.api.tracking.events.EventObject;

public class UnfollowUserEvent extends EventObject {

    public UnfollowUserEvent (String djName) {
        super("unfollow user", "click", "dj", djName);
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // The constructor never sets profile_id, so the caller has to add it first.
        if (!params.containsKey("profile_id")) throw new IllegalStateException("UnfollowUserEvent must include a profile id");
    }
}
