/*
 * Builds a click event for editing profile settings, with an optional chained call that records
 * which setting changed.
 */
package com.dorbevan.api.tracking.events.profile;

import com.dorbevan.api.tracking.events.EventObject;

public class EditProfileEvent extends EventObject {

    public EditProfileEvent () {
        super("edit profile", "click", "user", "settings");
    }

    /**
     * Returns this instance as EventObject so calls can chain; a second call overwrites the
     * earlier event_context.
     */
    public EventObject setting(String setting) {
        this.params.put("event_context", setting);
        return this;
    }
}
