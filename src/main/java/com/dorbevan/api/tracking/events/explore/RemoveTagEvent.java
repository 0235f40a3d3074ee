/*
 * Builds a click event for removing a tag and hands the given tag string to the EventObject
 * constructor.
 */
package com.dorbevan.api.tracking.events.explore;

import com.dorbevan.api.tracking.events.EventObject;

public class RemoveTagEvent extends EventObject {

    public RemoveTagEvent(String tag) {
        super("remove tag", "click", "tag", tag);
    }
}
