/*
 * Plain holder for an event's name, user id and free-form properties object, all set by the
 * constructor.
 */
package com.dorbevan.coms.model.events;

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
