/*
 * Builds a click event for liking a mix with a fixed page_content value. Validation fails until a
 * mix_id is put into params.
 */
package com.dorbevan.api.tracking.events.mix;

import com.dorbevan.api.tracking.events.EventObject;

public class LikeMixEvent extends EventObject {

    public LikeMixEvent () {
        super("like mix", "click", "mix", "mix");
        // This value is hard-coded, so every like event reports the same page_content.
        params.put("page_content", "original action bar");
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // Only mix_id is checked here; no track id is required.
        if (!params.containsKey("mix_id")) throw new IllegalStateException("LikeMixEvent must include a track id & mix id");
    }
}
