/*
 * Event record that pairs a name and user id with an arbitrary properties object.
 */
package com.dorbevan.model.events;

public class EventPayload {
    public String name;
    public int user_id;
    public Object properties;


    public EventPayload(String name, int user_id, Object properties) {
        this.name = name;
        this.user_id = user_id;
        this.properties = properties;
    }
}
