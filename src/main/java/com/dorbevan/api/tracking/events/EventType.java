/*
 * Enumerates event type labels, each constant's name being its own label.
 */
package com.dorbevan.api.tracking.events;

public enum EventType {
    session,
    click,
    failure,
    success,
    auto_play,
    user_input,
    view
}
