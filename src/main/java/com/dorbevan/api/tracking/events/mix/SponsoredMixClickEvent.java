/*
 * Builds a click event for opening a sponsored mix from home. Validation fails until the caller
 * adds a mix_id to params.
 */
package com.dorbevan.api.tracking.events.mix;

import com.dorbevan.api.tracking.events.EventObject;

public class SponsoredMixClickEvent extends EventObject {

    public SponsoredMixClickEvent () {
        super("open sponsored mix", "click", "mix", "home");
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // No mix_id is set in the constructor, so this check throws unless one was added
        // afterwards.
        if (!this.params.containsKey("mix_id")) throw new IllegalStateException("SponsoredMixClickEvent must include a mix id");
    }
}
