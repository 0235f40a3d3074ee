/*
 * Click event on user content named set sleep timer, with its page fixed to settings; time stores
 * the chosen input as the context.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class SetSleepTimerEvent extends EventObject {

    /**
     * Named choices for time. Any other input is stored as passed.
     */
    public static final String INPUT_NEVER = "never";
    public static final String INPUT_END_MIX = "end of mix";

    public SetSleepTimerEvent() {
        super("set sleep timer", "click", "user", "settings");
    }

    public EventObject time(String timeInput) {
        this.params.put(KEY_EVENT_CONTEXT , timeInput);
        return this;
    }
}
