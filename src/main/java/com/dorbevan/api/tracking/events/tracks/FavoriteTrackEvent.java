/*
 * Builds a click event for favoriting a track with a fixed page_content value. Validation fails
 * unless both mix_id and track_id have been put into params.
 */
package com.dorbevan.api.tracking.events.tracks;

import com.dorbevan.api.tracking.events.EventObject;

public class FavoriteTrackEvent extends EventObject {

    /*** Track Events ***/
    public FavoriteTrackEvent(String type) {
        super("favorite track", "click", "track", type);
        // Hard-coded, so every favorite event reports the same page_content.
        params.put("page_content", "player star");
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // Both keys are required; a missing mix_id or a missing track_id alone is enough to throw.
        if (!params.containsKey("mix_id") || !params.containsKey("track_id")) throw new IllegalStateException("FavoriteTrackEvent must include a track id & mix id");
    }
}
