/*
 * Constant event-name strings, written with spaces between words; nothing here builds or sends
 * events.
 */
package com.dorbevan.api.tracking;

public class EventName {

    public static final String TRACK_START   = "track start";
    public static final String TRACK_SKIP    = "track skip";
    public static final String MIX_START     = "mix start";
    public static final String MIX_SWITCHED  = "mix switched";
    public static final String MIX_SKIP      = "mix skip";
}
