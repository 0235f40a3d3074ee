/*
 * Gathers app-wide values with no logic: separators, service and tier names, key strings, tracking
 * and tip action names, delays, sizes and one image setting. Every field is public static, and
 * every field except IMAGE_CONFIG is final; the final String and number fields with literal values
 * are compile-time constants, which Java copies into each class that reads them, so after changing
 * one, recompile those classes or they keep the old value. IMAGE_CONFIG is read at run time and
 * can be reassigned. RGB_565 takes 2 bytes a pixel against 4 for ARGB_8888 and has no alpha, so a
 * 100×100 bitmap needs 20,000 bytes rather than 40,000.
 */
package com.dorbevan.commons;

import android.graphics.Bitmap;

public class SharedConstants {

    public final static String COMMA = ",";
    public final static String SLASH_BAR = "/";
    public final static String DOT = ".";
    /**
     * Starts with the COLON value, so name + SEED gives the same string as name + COLON + "seed".
     */
    public final static String SEED = ":seed";
    public static final String COLON = ":";
    public static final String ANDROID = "android";
    public final static String YAML_GARBAGE = "--- !ruby/object";

    public final static String SOUNDCLOUD = "soundcloud";
    public final static String DIAMOND = "diamond";
    public final static String GOLD = "gold";
    public final static String PLATINUM = "platinum";
    public final static String GOOGLE_PLAY = "googleplay";

    /**
     * Density-independent pixels; on screen this becomes 54 × display density, e.g. 108 px at
     * density 2.0.
     */
    public final static int MUSIC_PLAYER_HEIGHT_IN_DP = 54;
    /**
     * Some keys use the "com.8tracks" prefix and others "com.dorbevan". Sender and receiver must
     * use the exact same string, so leave each prefix as it is.
     */
    public final static String EXTRA_ANIMATE_SCROLL = "com.8tracks.EXTRA_ANIMATE_SCROLL";

    /**
     * The %s takes the search text, e.g. via String.format, which inserts it as is and does no URL
     * encoding.
     */
    public final static String GOOGLE_PLAY_URL = "http://play.google.com/store/search?c=music&q=%s";

    public static final String SC_PREFIX = "sc-";

    public static final String SOUNDCLOUD_SOURCE1 = "match_sc";
    public static final String SOUNDCLOUD_SOURCE2 = "ext_sc";

    public static final String PLAYER_MIX_EXTENSION = "#PLAYER_MIX";

    /**
     * Protected, so outside this package only a subclass can reach the constructor; the constants
     * themselves are read through the class.
     */
    protected SharedConstants() {
    }

    /**
     * A bare key with no package prefix, like EXTRA_INDEX, EXTRA_TRACK, EXTRA_QUERY and
     * EXTRA_SEARCH; matching depends only on the string.
     */
    public static final String EXTRA_URL = "url";
    public final static String EMPTY_STRING = "";
    public final static String EMPTY_SPACE = " ";
    public final static String DOUBLE_SPACE = "  ";

    public final static String EXTRA_EXPLORE_FILTER = "com.dorbevan.EXTRA_EXPLORE_FILTER";
    public final static String EXTRA_EXPLORE_FILTER_LIST = "com.dorbevan.EXTRA_EXPLORE_FILTER_LIST";
    public final static String EXTRA_EXPLORE_FILTER_COMPOSITE_KEY = "com.dorbevan.EXTRA_EXPLORE_FILTER_COMPOSITE_KEY";
    /**
     * The string ends in EXTRA_NAME, not the field name; only the string value has to match on
     * both sides.
     */
    public final static String EXTRA_EXPLORE_FILTER_CATEGORY_NAME = "com.dorbevan.EXTRA_EXPLORE_FILTER_NAME";

    /**
     * Tracking event name constants
     */
    public final static String TRACKING_BUY_TYPE = "Buy_Type";
    public final static String TRACKING_PLAY_TYPE = "Play_Type";

    public static final String EXTRA_USER_TOKEN = "com.dorbevan.user_token";

    public static final String EXTRA_MIX_ID = "com.dorbevan.EXTRA_MIX_ID";
    public static final String EXTRA_MIX_SET_SMART_ID = "com.dorbevan.EXTRA_MIX_SET_SMART_ID";

    /**
     * This string equals the platform's standard disc-number media metadata key, so the mix id
     * occupies that metadata slot.
     */
    public static final String METADATA_MIX_ID = "android.media.metadata.DISC_NUMBER";
    public static final String METADATA_NEW_MIX_EVENT = "new_mix_event";

    public static final String MIX_SET_SMARTID_ALL = "all";

    /**
     * Activity buckets
     */
    public static final int INVALID_BUCKET = -1;
    /**
     * Valid buckets run from 0 to 2, so the -1 above never collides with one of them.
     */
    public static final int BUCKET_FEED = 0;
    public static final int BUCKET_HOME = 1;
    public static final int BUCKET_EXPLORE = 2;

    /**
     * 15,000 ms, a quarter of ONE_MINUTE.
     */
    public static final int SHOW_NEXT_MIX_DELAY_MILLIS = 15000;

    public static final String EXTRA_BUCKET_TO_OPEN = "com.dorbevan.bucketToOpen";
    public static final String EXTRA_USER_LOGIN = "com.dorbevan.EXTRA_USER_LOGIN";

    public static final String EXTRA_INDEX = "index";

    public static final String EXTRA_SCROLL_TO = "com.dorbevan.EXTRA_SCROLL_TO";

    public static final String EXTRA_SELECT_DRAWER = "com.dorbevan.EXTRA_SELECT_DRAWER";

    public static final String EXTRA_SCROLL_TO_LOGIN = "com.dorbevan.scroll_to_login";

    /**
     * The stored key is is_root_activity, not the field name; senders and readers match on the
     * string.
     */
    public static final String EXTRA_IS_HOME_ACTIVITY = "is_root_activity";

    public static final String EXTRA_USER_ID = "com.dorbevan.EXTRA_USER_ID";
    public static final String EXTRA_SHUTDOWN = "com.dorbevan.EXTRA_SHUTDOWN";
    public static final String EXTRA_SHOULD_PLAY = "com.dorbevan.should_play";

    public static final long FLURRY_SESSION_LENGTH = 30000;
    public static final String PUBLISH = "publish";
    /**
     * 60,000 ms held as a long, so products built from it stay long, e.g. ONE_MINUTE * 60 * 24 *
     * 30 = 2,592,000,000, which would overflow an int.
     */
    public static final long ONE_MINUTE = 60000;

    public static final String EXTRA_TOOLTIP_PAGE_NAME = "com.dorbevan.EXTRA_PAGE_NAME";
    public static final String EXTRA_TOOLTIP_TITLE = "com.dorbevan.EXTRA_TOOLTIP_TITLE";
    public static final String EXTRA_TOOLTIP_MSG = "com.dorbevan.EXTRA_TOOLTIP_MSG";
    public static final String EXTRA_TOOLTIP_BUTTON1 = "com.dorbevan.EXTRA_TOOLTIP_BUTTON1";
    public static final String EXTRA_TOOLTIP_BUTTON2 = "com.dorbevan.EXTRA_TOOLTIP_BUTTON2";
    public static final String EXTRA_TOOLTIP_BUTTON3 = "com.dorbevan.EXTRA_TOOLTIP_BUTTON3";
    public static final String EXTRA_TOOLTIP_TRACKING_EVENT = "com.dorbevan.EXTRA_TOOLTIP_TRACKING_EVENT";

    public static final String PRO_TIP_TYPE_DIALOG = "dialog";

    public static final String PRO_TIP_ACTION_LATER = "later";
    public static final String PRO_TIP_ACTION_CLOSE = "close";
    public static final String PRO_TIP_ACTION_CLOSE_THANKS = "close_thanks";
    public static final String PRO_TIP_ACTION_GO = "go";
    public static final String PRO_TIP_ACTION_DISABLE_TIPS = "disable_tips";

    public static final String YOU_TUBE_URL_INTENT = "vnd.youtube:";

    public static final String EXTRA_LIST_LOADING_MORE = "com.8tracks.EXTRA_LIST_LOADING_MORE";

    public static final String EXTRA_SHOW_COMMENTS = "com.dorbevan.EXTRA_SHOW_COMMENTS";

    public static final String EXTRA_MSG_ID = "com.dorbevan.EXTRA_MSG_ID";
    public static final String EXTRA_MSG = "com.dorbevan.EXTRA_MSG";

    public static final String EXTRA_TITLE = "com.dorbevan.EXTRA_TITLE";

    public static final String EXTRA_TRACK = "extra_track";

    public static final String EXTRA_REVIEW = "com.dorbevan.EXTRA_REVIEW";

    public static final String EXTRA_SHOULD_REQUEST_DATA = "com.dorbevan.EXTRA_SHOULD_REQUEST_DATA";
    public static final String EXTRA_TYPE_OF_USER_LIST = "com.8tracks.EXTRA_TYPE_OF_USER_LIST";
    public static final String FINISHED_ONBOARDING = "finished_onboarding";
    public static final String EXTRA_IS_INITIAL_REQUEST = "com.8tracks.EXTRA_IS_INITIAL_REQUEST";
    public static final String FAVORITE = "favorite";
    public static final String EXTRA_FLIP_BACK = "com.8tracks.EXTRA_FLIP_BACK";
    public static final String EXTRA_IS_ACTIVE_MIX_SET = "is_active_mix";
    public static final String SIMILAR = "similar:";
    public static final String EXTRA_QUERY = "extra_query";
    public static final String EXTRA_SEARCH = "extra_search";
    public static final String GEM = "gem";

    /**
     * Bitmap config used for images; uses less memory than ARGB_8888 at lower quality
     */
    public static Bitmap.Config IMAGE_CONFIG = Bitmap.Config.RGB_565;

    /**
     * The two-letter set code below begins with the one-letter mix code, so a prefix test for the
     * mix code also matches the set code; only whole-string equality separates them.
     */
    public static final String KAHUNA_MIX_SET = "ms";
    public static final String KAHUNA_MIX = "m";
    public static final String KAHUNA_USER = "u";
    public static final String KAHUNA_COMMENTS = "c";
    public static final String KAHUNA_GO = "g";

    /**
     * An int, unlike ONE_MINUTE, so a product such as this value × 100,000 = 3,000,000,000
     * overflows unless it is widened to long first.
     */
    public static final int TRACK_REPORTING_INTERVAL = 30000;

}
