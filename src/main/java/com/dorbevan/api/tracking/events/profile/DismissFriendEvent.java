/*
 * Builds a click event for dismissing a suggested friend on the find friends screen. Validation
 * fails until a profile_id entry has been put into params.
 */
package com.dorbevan.api.tracking.events.profile;

import com.dorbevan.api.tracking.events.EventObject;

public class DismissFriendEvent extends EventObject {

    public DismissFriendEvent () {
        super("dismiss friend", "click", "dj", "find friends");
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // The constructor never sets profile_id, so a caller has to supply it before validation.
        if (!params.containsKey("profile_id")) throw new IllegalStateException("DismissFriendEvent must include a profile id");
    }
}
