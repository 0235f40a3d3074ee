/*
 * Builds a typing event for entering a tag to add, passing the typed tag string to EventObject.
 */
package com.dorbevan.api.tracking.events.explore;

import com.dorbevan.api.tracking.events.EventObject;

public class TagTypeEvent extends EventObject {

    public TagTypeEvent(String tag) {
        super("type to add tag", "type", "tag", tag);

    }
}
