/*
 * Builds a click event for adding a tag and hands the given tag string to the EventObject
 * constructor.
 */
package com.dorbevan.api.tracking.events.explore;

import com.dorbevan.api.tracking.events.EventObject;

public class AddTagEvent extends EventObject {

    public AddTagEvent(String tag) {
        super("add tag", "click", "tag", tag);
    }
}
