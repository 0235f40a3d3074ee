/*
 * Builds a click event for pausing a track, passing the given type string to EventObject.
 * Validation fails unless both mix_id and track_id are present in params.
 */
package com.dorbevan.api.tracking.events.tracks;

import com.dorbevan.api.tracking.events.EventObject;

public class PauseTrackEvent extends EventObject {

    public PauseTrackEvent(String type) {
        super("pause track", "click", "track", type);
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // Either missing key throws, since the two checks are joined with OR.
        if (!params.containsKey("mix_id") || !params.containsKey("track_id")) throw new IllegalStateException("FavoriteTrackEvent must include a track id & mix id");
    }
}
