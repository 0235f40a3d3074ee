/*
 * Holds an event's name, a numeric user id and a properties value of any type, all filled in by
 * the single constructor.
 */
package com.dorbevan.commons.model.events;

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
