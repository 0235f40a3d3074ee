/*
 * Holds the action strings that MusicService compares in handleIntent and that
 * PlaybackUIController sets when it starts the service.
 */
package com.dorbevan.controllers.music;

public final class ServiceConstants {
    private ServiceConstants() {}

    /**
     * The actions are matched with equals, so a sender must use exactly these strings.
     */
    public static final String ACTION_WIDGET_UPDATE           = "widget_update";
    public static final String ACTION_SLEEP_ALARM             = "com.dorbevan.service.DorbevanService.action.ACTION_SLEEP_ALARM";
    public static final String ACTION_GOING_FOREGROUND        = "com.dorbevan.service.DorbevanService.action.GOING_FOREGROUND";
    public static final String ACTION_GOING_BACKGROUND        = "com.dorbevan.service.DorbevanService.action.GOING_BACKGROUND";
    public static final String ACTION_SHUTDOWN                = "shutdown";
    public static final String ACTION_EXPLORE                 = "com.e8tarcks.EXPLORE";
    /**
     * Set by playMix; handleIntent has no branch for it, so such an intent only runs the no-mix
     * check.
     */
    public static final String ACTION_PLAY_START              = "play_start";
}
