/*
 * Gathers the string identifiers for the service's actions and events as constants, grouped by
 * comments into player, failed, internal-event and unsorted actions, then events, then one key.
 * There are no methods, and each field is a static final String set from a literal. javac
 * therefore copies each value into every class that reads it, so a changed value reaches a caller
 * only after that caller is recompiled. Several values do not spell out their constant's name, so
 * code matching these strings should use the constants rather than retyped text.
 */
package com.dorbevan.service;

/**
 * Every value except SHUT_DOWN_PLAYERS and FAILED_ACTION_NAME starts with
 * com.dorbevan.service.DorbevanService, then action. or event.; that segment alone keeps some
 * pairs apart, so each full string must stay unique across the class.
 */
public class ServiceConstants {

    // - - - - -  SERVICE ACTION - - - - - //

    public static final String ACTION_START_SERVICE = "com.dorbevan.service.DorbevanService.action.START_SERVICE";

    // Player actions
    public static final String ACTION_TRACK_SKIP = "com.dorbevan.service.DorbevanService.action.TRACK_SKIP";
    public static final String ACTION_START_MIX = "com.dorbevan.service.DorbevanService.action.START_MIX";
    public static final String ACTION_NEXT_MIX = "com.dorbevan.service.DorbevanService.action.NEXT_MIX";
    /**
     * Differs from EVENT_AUDIO_PLAY only in the action. versus event. segment, so editing that
     * segment would make the two constants equal strings.
     */
    public static final String ACTION_AUDIO_PLAY = "com.dorbevan.service.DorbevanService.action.AUDIO_PLAY";
    public static final String ACTION_AUDIO_TOGGLE_PLAY = "com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY";
    /**
     * Like the play pair, this and EVENT_AUDIO_PAUSE differ only in that segment.
     */
    public static final String ACTION_AUDIO_PAUSE = "com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE";
    public static final String ACTION_STOP_SERVICE = "com.dorbevan.service.DorbevanService.action.STOP_SERVICE";

    // Failed actions
    public static final String ACTION_INTERNAL_PLAY_MIX_FORBIDDEN = "com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_PLAY_MIX_FORBIDDEN";
    /**
     * The value reads INTERNAL_ACTION_PLAYER_ILLEGAL_STATE after the segment, so it does not match
     * the constant name word for word.
     */
    public static final String ACTION_INTERNAL_PLAYER_ILLEGAL_STATE = "com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_PLAYER_ILLEGAL_STATE";
    public static final String ACTION_INTERNAL_ERROR_AUDIO_FILE = "com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_FILE";
    /**
     * Word order differs between name and value: the value ends in ERROR_PRELOADING_AUDIO_FILE,
     * while the name ends in ERROR_AUDIO_PRELOADING_FILE.
     */
    public static final String ACTION_INTERNAL_ERROR_AUDIO_PRELOADING_FILE = "com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_PRELOADING_AUDIO_FILE";
    public static final String ACTION_INTERNAL_ERROR_AUDIO_NETWORK = "com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK";
    /**
     * Distinct from EVENT_NETWORK_ERROR_500 by both the segment and the NETWORK_ word, though both
     * end in ERROR_500.
     */
    public static final String ACTION_ERROR_500 = "com.dorbevan.service.DorbevanService.action.ERROR_500";

    // Internal Events
    public static final String ACTION_INTERNAL_EVENT_NEW_MIX_LOAD_START = "com.dorbevan.service.DorbevanService.action.INTERNAL_NEW_MIX_LOAD_START";
    /**
     * In this group the names carry INTERNAL_EVENT_ but the values carry only INTERNAL_. This
     * value therefore ends in INTERNAL_NEW_MIX_LOADED and differs from EVENT_NEW_MIX_LOADED by
     * that prefix and by the segment.
     */
    public static final String ACTION_INTERNAL_EVENT_NEW_MIX_LOADED = "com.dorbevan.service.DorbevanService.action.INTERNAL_NEW_MIX_LOADED";
    public static final String ACTION_INTERNAL_EVENT_TRACK_INFO_LOAD_START = "com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_INFO_LOAD_START";
    public static final String ACTION_INTERNAL_EVENT_TRACK_INFO_LOADED = "com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_INFO_LOADED";
    public static final String ACTION_INTERNAL_EVENT_TRACK_AUDIO_LOAD_START = "com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOAD_START";
    public static final String ACTION_INTERNAL_EVENT_TRACK_ONPROGRESS = "com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_ONPROGRESS";
    public static final String ACTION_INTERNAL_EVENT_TRACK_AUDIO_LOADED = "com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOADED";
    public static final String ACTION_INTERNAL_EVENT_TRACK_COMPLETE = "com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_COMPLETE";
    public static final String ACTION_INTERNAL_EVENT_AUDIO_PLAY = "com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_PLAY";
    /**
     * Breaks the group's pattern: the value ends in INTERNAL_ACTION_BUFFERING, not
     * INTERNAL_BUFFERING.
     */
    public static final String ACTION_INTERNAL_EVENT_BUFFERING = "com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_BUFFERING";
    public static final String ACTION_INTERNAL_EVENT_AUDIO_PAUSE = "com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_PAUSE";
    public static final String ACTION_INTERNAL_EVENT_AUDIO_STOP = "com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_STOP";
    public static final String ACTION_INTERNAL_EVENT_NO_MORE_SKIPS_ALLOWED = "com.dorbevan.service.DorbevanService.action.INTERNAL_NO_MORE_SKIPS_ALLOWED";
    /**
     * Spelled PRELOADING here but PRELOAD in EVENT_AUDIO_PRELOAD_FINISHED, which also adds AUDIO_,
     * so the two share no common ending beyond FINISHED.
     */
    public static final String ACTION_INTERNAL_EVENT_PRELOADING_FINISHED = "com.dorbevan.service.DorbevanService.action.INTERNAL_PRELOADING_FINISHED";

    // Unsorted actions
    public static final String ACTION_REQUEST_WONT_HAPPEN = "com.dorbevan.service.DorbevanService.action.REQUEST_WONT_HAPPEN";
    public static final String ACTION_LOGGING_OUT = "com.dorbevan.service.DorbevanService.action.LOGGING_OUT";
    public static final String ACTION_HANDLE_PHONECALL = "com.dorbevan.service.DorbevanService.action.HANDLE_PHONECALL";
    public static final String ACTION_NETWORK_HAS_FAILED = "com.dorbevan.service.DorbevanService.action.NETWORK_HAS_FAILED";
    public static final String ACTION_NETWORK_IS_OK = "com.dorbevan.service.DorbevanService.action.NETWORK_IS_OK";

    // - - - - -  SERVICE EVENTS - - - - - //

    public static final String EVENT_TRACK_ON_BUFFERING_PROGRESS = "com.dorbevan.service.DorbevanService.event.TRACK_ON_BUFFERING_PROGRESS";
    public static final String EVENT_FORBIDDEN_TO_PLAY_MIX = "com.dorbevan.service.DorbevanService.event.FORBIDDEN_TO_PLAY_MIX";
    public static final String EVENT_TRACK_NOT_READY_YET = "com.dorbevan.service.DorbevanService.event.TRACK_NOT_READY_YET";
    public static final String EVENT_ERROR_PLAYER_ILLEGAL_STATE = "com.dorbevan.service.DorbevanService.event.ERROR_PLAYER_ILLEGAL_STATE";
    /**
     * Its value is a prefix of EVENT_ERROR_PLAYER_ILLEGAL_STATE and EVENT_ERROR_AUDIO_FILE, so a
     * startsWith test against it also matches those two; compare with equals.
     */
    public static final String EVENT_ERROR = "com.dorbevan.service.DorbevanService.event.ERROR";
    /**
     * Unlike its neighbours, the value has no package prefix and is just the constant name, so its
     * uniqueness rests on that short text alone.
     */
    public static final String SHUT_DOWN_PLAYERS = "SHUT_DOWN_PLAYERS";
    public static final String EVENT_ERROR_AUDIO_FILE = "com.dorbevan.service.DorbevanService.event.ERROR_AUDIO_FILE";
    /**
     * The value ends in NETWORK_ERROR_AUDIO, reordering the constant name's ERROR_NETWORK_AUDIO.
     */
    public static final String EVENT_ERROR_NETWORK_AUDIO = "com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_AUDIO";
    /**
     * The value, ending in PRELOAD_TRACK_NETWORK_ERROR, shares little wording with the constant
     * name.
     */
    public static final String EVENT_ERROR_NETWORK_PRELOADING_AUDIO_FILE = "com.dorbevan.service.DorbevanService.event.PRELOAD_TRACK_NETWORK_ERROR";
    /**
     * The value ends in NO_MORE_SKIPS, shorter than both this name and the
     * INTERNAL_NO_MORE_SKIPS_ALLOWED value of ACTION_INTERNAL_EVENT_NO_MORE_SKIPS_ALLOWED.
     */
    public static final String EVENT_NO_MORE_SKIPS_ALLOWED = "com.dorbevan.service.DorbevanService.event.NO_MORE_SKIPS";
    /**
     * Here the value repeats the word, ending in event.EVENT_INCALL.
     */
    public static final String EVENT_INCALL = "com.dorbevan.service.DorbevanService.event.EVENT_INCALL";
    public static final String EVENT_SERVICE_STOPPED = "com.dorbevan.service.DorbevanService.event.SERVICE_STOPPED";
    /**
     * The name lacks the EVENT_ prefix, yet the value uses the event. segment like the constants
     * around it.
     */
    public static final String NOTIFICATION_DISMISSED = "com.dorbevan.service.DorbevanService.event.NOTIFICATION_DISMISSED";
    public static final String EVENT_UI_SHOULD_RESET_DUE_TO_TIMEOUT = "com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT";
    public static final String EVENT_AUDIO_STOP = "com.dorbevan.service.DorbevanService.event.AUDIO_STOP";
    public static final String EVENT_AUDIO_PAUSE = "com.dorbevan.service.DorbevanService.event.AUDIO_PAUSE";
    public static final String EVENT_AUDIO_PLAY = "com.dorbevan.service.DorbevanService.event.AUDIO_PLAY";
    public static final String EVENT_NEW_MIX_LOAD_START = "com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START";
    public static final String EVENT_NEW_MIX_LOADED = "com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED";
    public static final String EVENT_TRACK_INFO_LOAD_START = "com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START";
    public static final String EVENT_TRACK_INFO_LOADED = "com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED";
    public static final String EVENT_TRACK_AUDIO_LOAD_START = "com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOAD_START";
    public static final String EVENT_TRACK_ONPROGRESS = "com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS";
    public static final String EVENT_TRACK_COMPLETE = "com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE";
    public static final String EVENT_TRACK_AUDIO_LOADED = "com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED";
    public static final String EVENT_INTERNAL_FATAL_ERROR = "com.dorbevan.service.DorbevanService.event.INTERNAL_FATAL_ERROR";
    public static final String EVENT_AUDIO_PRELOAD_FINISHED = "com.dorbevan.service.DorbevanService.event.AUDIO_PRELOAD_FINISHED";
    public static final String EVENT_NETWORK_ERROR = "com.dorbevan.service.DorbevanService.event.NETWORK_ERROR";
    /**
     * The value of EVENT_NETWORK_ERROR is a prefix of this one, so a startsWith test against that
     * constant also matches this.
     */
    public static final String EVENT_NETWORK_ERROR_500 = "com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_500";

    // Intent Keys
    public static final String FAILED_ACTION_NAME = "ACTION_THAT_FAILED";

}
