/*
 * Decides which tutorial tooltip to show for a named UI hook and keeps each user's tutorial
 * progress. Event state (count, shown) is loaded at construction from a per-user JSON file in
 * app-private storage, or from the tutorial.json asset on first run, and the whole map is
 * rewritten after each change. track maps a hook name to an event name by prefix, some events
 * depending on per-hook counts kept in preferences, then returns the matching remote tooltip text;
 * shown stops an event from being offered again, and untrack rolls a count back and reopens the
 * event. A global block flag and a 30-second per-hook throttle hold back repeats, and an empty
 * TooltipResponse stands for no tooltip.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.dorbevan.Config;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.tooltips.Tooltip;
import com.dorbevan.commons.model.tooltips.TooltipButton;
import com.dorbevan.commons.model.tooltips.TooltipEvent;
import com.dorbevan.commons.model.tooltips.TooltipEvents;
import com.dorbevan.manager.Preferences.ToolTipPreferenceManager;
import com.dorbevan.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import timber.log.Timber;

public class TooltipsController {

    /**
     * Hook names passed to track; they are matched with startsWith, so callers may append suffixes
     * to them.
     */
    public static final String ON_MIX_SET_PAGER = "on_mix_set_pager";
    public static final String ON_PROFILE = "on_profile";

    public static final String LIKED_TRACK = "liked_track";
    public static final String LIKED_MIX = "liked_mix";
    public static final String PLAYED_TRACK = "played_track";

    public static final String EXPLORE_TAG_ONE_SELECTED = "explore_tag_one_selected";
    public static final String EXPLORE_TAG_TWO_SELECTED = "explore_tag_two_selected";

    public static final String ON_NON_EMPTY_HOME = "on_non_empty_home";

    public static final String ON_HOME = "on_home";

    /**
     * Event names are keys of the tutorial events map and are compared with Tooltip.event.
     */
    public static final String EVENT_FIRST_TIME_NON_EMPTY_CARROUSEL = "non_empty_carousel";
    public static final String EVENT_FIRST_TIME_HOME = "home_shortcuts";

    public static final String ON_FEED = "on_feed";
    public static final String EVENT_FIRST_TIME_FEED = "feed";
    public static final String EVENT_FIRST_TIME_REC = "recommendations";

    public static final String EVENT_VISIT_PROFILE = "visit_profile";

    public static final String EVENT_FIRST_EXPLORE_TAG_SELECTED = "selected_explore_tag";
    public static final String EVENT_SECOND_EXPLORE_TAG_SELECTED = "selected_explore_tag_second";

    public static final String EVENT_FIRST_TIME_PLAY = "show_swipable_mixes";

    public static final String EVENT_LIKE_TRACK_FIRST_TIME = "fav_track";
    public static final String EVENT_LIKE_TRACK_SECOND_TIME = "fav_track_second";

    public static final String EVENT_LIKE_MIX_FIRST_TIME = "like_mix";
    public static final String EVENT_LIKE_MIX_SECOND_TIME = "like_mix_second";
    public static final String EVENT_LIKE_MIX_THIRD_TIME = "like_mix_third";
    public static final String EVENT_LIKE_MIX_FOURTH_TIME = "like_mix_fourth";

    public static final String EVENT_PLAYED_TRACK_THIRD_TIME = "track_played";

    /**
     * Returned by resolveEventName for played-track hooks other than the third play; track treats
     * it as no tooltip.
     */
    public static final String SKIP_SAVE = "SKIP_SAVE";

    /**
     * getFilename prefixes the user id, so user 42 gets "42TUTORIAL_USER.json".
     */
    public static final String TUTORIAL_USER_JSON_FILENAME = "TUTORIAL_USER.json";

    /**
     * isTimeBlocked compares with <=, so a hook stays blocked until more than 30 whole seconds
     * have passed.
     */
    private static final int BLOCKING_TIME_BETWEEN_SAME_TYPE_TOOLTIPS = 30; // in Seconds

    /**
     * Event name to its state, loaded in init and written out as a whole by persist.
     */
    private final ConcurrentHashMap<String, TooltipEvent> mTutorialEvents;
    /**
     * Full hook name (not the count key) to the last time it produced a tooltip or was untracked;
     * kept in memory only.
     */
    private final ConcurrentHashMap<String, DateTime> mTimeStamps;
    private final ToolTipPreferenceManager mPreferenceDelegator;
    private final DorbevanApp mApp;

    /**
     * Read once in init; stays 0 without a current user, which makes the file
     * "0TUTORIAL_USER.json".
     */
    private int mCurrentUserId;

    private volatile boolean mBlocked;

    private boolean mEnabled;

    /**
     * Replaced in init by the remote settings list when one exists; otherwise it stays empty, and
     * track then finds no text.
     */
    private List<Tooltip> mTooltips;

    public TooltipsController(Context context) {
        mTutorialEvents = new ConcurrentHashMap<String, TooltipEvent>();
        mTimeStamps = new ConcurrentHashMap<String, DateTime>();
        mEnabled = Config.currentConfiguration.ENABLE_TOOLTIPS;
        mTooltips = Collections.synchronizedList(new ArrayList<Tooltip>());
        mApp = (DorbevanApp) context.getApplicationContext();

        mPreferenceDelegator = new ToolTipPreferenceManager(context);

        init();
    }

    /**
     * @param force          skips the time blocking check
     * @param ignoreBlocking skips the check set by {@link #block()}
     */
    public TooltipResponse track(String hookName, boolean force, boolean ignoreBlocking) {
        // Disabled, empty hook, or blocked without ignoreBlocking gives an empty response before
        // any state is touched.
        if (!isEnabled() || TextUtils.isEmpty(hookName) || (isBlocked() && !ignoreBlocking)) {
            return buildEmptyTooltip();
        }

        if (!force && isTimeBlocked(hookName)) {
            return buildEmptyTooltip();
        }

        // For played-track hooks this call may itself save a new count.
        String event = resolveEventName(hookName);

        TooltipEvent tooltip = mTutorialEvents.get(event);
        // Counts only advance when the event exists and is not yet shown; e.g. a first liked_track
        // resolves to fav_track, and only if that entry is present does the saved count reach 1,
        // so that the next like resolves to fav_track_second.
        if (tooltip == null || tooltip.shown || event.equals(SKIP_SAVE)) {
            return buildEmptyTooltip();
        } else {
            tooltip.count++;
            incrementAndSaveHookCountFor(countKeyFor(hookName));
            // The file is written even when no Tooltip matches the event below.
            persist();

            for (Tooltip tipToShow : mTooltips) {
                if (event.equals(tipToShow.event)) {
                    // The throttle starts only when a tooltip is actually returned.
                    mTimeStamps.put(hookName, new DateTime());
                    return new TooltipResponse(tipToShow.message, tipToShow.title, event, tipToShow.buttons, tipToShow.tip_type);
                }
            }

            return buildEmptyTooltip();
        }
    }

    public void untrack(String hookName) {
        if (!isEnabled() || TextUtils.isEmpty(hookName)) {
            return;
        }

        // The count drops before the event is resolved, so the event reopened is the one the count
        // now points to: after one liked track (count 1) it drops to 0, resolves to fav_track, and
        // that event's shown flag is cleared.
        decrementAndSaveHookCountFor(countKeyFor(hookName));

        String event = resolveEventName(hookName);

        TooltipEvent tooltip = mTutorialEvents.get(event);

        if (tooltip == null) {
            return;
        }

        tooltip.count--;

        if (tooltip.count < 0) {
            tooltip.count = 0;
        }
        tooltip.shown = false;
        // Untracking also starts the throttle, so tracking the same hook again within 30 seconds
        // yields nothing unless forced.
        mTimeStamps.put(hookName, new DateTime());
        persist();
    }

    /**
     * Folds suffixed names onto their base prefix so they share one saved count; any other hook
     * counts under its full name.
     */
    private String countKeyFor(String hookName) {
        for (String key : new String[]{LIKED_TRACK, LIKED_MIX, PLAYED_TRACK, ON_MIX_SET_PAGER,
                EXPLORE_TAG_ONE_SELECTED, EXPLORE_TAG_TWO_SELECTED}) {
            if (hookName.startsWith(key)) {
                return key;
            }
        }
        return hookName;
    }

    private void incrementAndSaveHookCountFor(String hookName) {
        int savedCount = getHookCount(hookName);
        savedCount++;
        saveHookCount(hookName, savedCount);
    }

    private void decrementAndSaveHookCountFor(String hookName) {
        int savedCount = getHookCount(hookName);
        savedCount--;
        if (savedCount < 0) {
            savedCount = 0;
        }
        saveHookCount(hookName, savedCount);
    }

    /**
     * Callers get empty strings and null buttons rather than a null response.
     */
    private TooltipResponse buildEmptyTooltip() {
        return new TooltipResponse("", "", "", null, "");
    }

    /**
     * secondsBetween truncates to whole seconds, so 30.9 seconds counts as 30 and is still
     * blocked.
     */
    private boolean isTimeBlocked(String hookName) {
        final DateTime hookTimeStamp = mTimeStamps.get(hookName);
        final DateTime now = new DateTime();
        return hookTimeStamp != null
                && Seconds.secondsBetween(hookTimeStamp, now).getSeconds() <= BLOCKING_TIME_BETWEEN_SAME_TYPE_TOOLTIPS;
    }

    /**
     * Takes an event name, not a hook name; the lock makes the check, the set and the write one
     * step for concurrent callers of this method.
     */
    public void shown(String event) {
        if (TextUtils.isEmpty(event))
            return;

        synchronized (mTutorialEvents) {
            TooltipEvent tooltip = mTutorialEvents.get(event);
            if (tooltip != null && !tooltip.shown) {
                tooltip.shown = true;
                persist();
            }
        }
    }

    public void clear(String hookName) {
        if (!isEnabled() || hookName == null || hookName.isEmpty())
            return;

        // A played-track count of 3 or less goes back to 0, while a higher count is kept.
        if (hookName.startsWith(PLAYED_TRACK)) {
            if (getHookCount(PLAYED_TRACK) <= 3) {
                saveHookCount(PLAYED_TRACK, 0);
            }
        }
    }

    private void persist() {
        // With no events loaded nothing is written, so an existing file is not replaced by an
        // empty map.
        if (mTutorialEvents.size() == 0) {
            return;
        }

        final Gson gson = new GsonBuilder()
                .create();

        final String json = gson.toJson(mTutorialEvents);

        try {
            write(getFilename(), mApp, json);
        } catch (IOException e) {
            Timber.e("###TOOLTIPS### -> ERROR PERSISTING TUTORIAL_USER json");
            e.printStackTrace();
        }
    }

    private void write(String fileName, Context context, String json) throws IOException {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file; a FileNotFoundException is only printed,
            // while other IOExceptions reach the caller after the stream is closed.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform's default charset.
            fos.write(json.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    private void delete(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return;
        }

        boolean success = context.deleteFile(fileName);
        if (!success) {
            Timber.e("UNABLE TO DELETE TUTORIAL FILE");
        }
    }

    /**
     * Each line gets a trailing newline; a missing file throws FileNotFoundException, which init
     * catches as an IOException.
     */
    private String read(String fileName, Context context) throws IOException {

        StringBuilder content = new StringBuilder();

        FileInputStream fis = context.openFileInput(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        String line;
        while ((line = reader.readLine()) != null) {
            content.append(line).append("\n");
        }
        fis.close();

        return content.toString();
    }

    private void init() {
        // The user id must be set first, because getFilename uses it for both reading and writing.
        if (mApp.getAppData() != null) {
            if (mApp.getAppData().currentUser != null) {
                mCurrentUserId = mApp.getAppData().currentUser.id;
            }
            if (mApp.getAppData().getApplicationRemoteSettings() != null && mApp.getAppData().getApplicationRemoteSettings().tips != null) {
                mTooltips = mApp.getAppData().getApplicationRemoteSettings().tips;
            }
        }

        // The stored preference overrides the configuration value set in the constructor.
        mEnabled = mPreferenceDelegator.getHook("SHARED_PREFERENCE_TUTORIAL_ENABLED");

        if (!mEnabled) {
            return;
        }

        // Saved progress is used only once defaults have been written before; a successful parse
        // returns early, while a failed read or a null parse falls through to the defaults.
        if (mPreferenceDelegator.getHook("SHARED_PREFERENCE_TUTORIAL_INITIALIZED", false)) {
            try {
                final String json = read(getFilename(), mApp);

                if (json != null) {
                    final TooltipEvents events = new GsonBuilder().create().fromJson(json, TooltipEvents.class);

                    if (events != null) {
                        mTutorialEvents.clear();
                        // Replaces, rather than merges, any events already present.
                        mTutorialEvents.putAll(events);
                        return;
                    }
                }
            } catch (IOException e) {
                Timber.e("###TOOLTIPS###: I/O Exception when reading saved tutorial file");
                e.printStackTrace();
            } catch (Exception e) {
                Timber.e("###TOOLTIPS: Exception in Init()");
                e.printStackTrace();
            }
        }

        loadDefaultTutorialData();
    }

    private String getFilename() {
        return mCurrentUserId + TUTORIAL_USER_JSON_FILENAME;
    }

    /**
     * On success the asset text is saved verbatim as the user's file and the initialized flag is
     * set; a null asset leaves the controller enabled with no events, and a null parse disables it
     * for this instance only.
     */
    private void loadDefaultTutorialData() {
        final String json = StringUtil.loadStringFromAsset("tutorial.json", mApp);

        if (json != null) {
            final TooltipEvents events = new GsonBuilder().create().fromJson(json, TooltipEvents.class);

            if (events != null) {
                mTutorialEvents.putAll(events);
                mPreferenceDelegator.setHook("SHARED_PREFERENCE_TUTORIAL_INITIALIZED", true);
                try {
                    write(getFilename(), mApp, json);
                } catch (IOException e) {
                    Timber.e("###TOOLTIPS### -> ERROR PERSISTING TUTORIAL_USER.json");
                    e.printStackTrace();
                }
            } else {
                Timber.e("###TOOLTIPS### : No Tutorial Configuration found, disabling tutorial");
                mEnabled = false;
            }

        }
    }

    /**
     * Clears preferences, the saved file and memory, but leaves mEnabled and the tooltip list as
     * they are.
     */
    public void reset() {
        mPreferenceDelegator.removeHook("SHARED_PREFERENCE_TUTORIAL_INITIALIZED");
        mPreferenceDelegator.removeHook("SHARED_PREFERENCE_TUTORIAL_ENABLED");
        deleteHooks();
        delete(getFilename(), mApp);
        mTutorialEvents.clear();
        mTimeStamps.clear();
    }

    public void disableForever() {
        mEnabled = false;
        // reset removes the enabled preference, so the false flag must be stored after it, or it
        // would be erased.
        reset();
        mPreferenceDelegator.setHook("SHARED_PREFERENCE_TUTORIAL_ENABLED", false);
    }

    private void deleteHooks() {
        mPreferenceDelegator.removeHook(ON_HOME);
        mPreferenceDelegator.removeHook(ON_MIX_SET_PAGER);
        mPreferenceDelegator.removeHook(ON_FEED);
        mPreferenceDelegator.removeHook(ON_PROFILE);
        mPreferenceDelegator.removeHook(LIKED_TRACK);
        mPreferenceDelegator.removeHook(LIKED_MIX);
        mPreferenceDelegator.removeHook(PLAYED_TRACK);
        mPreferenceDelegator.removeHook(EXPLORE_TAG_ONE_SELECTED);
        mPreferenceDelegator.removeHook(EXPLORE_TAG_TWO_SELECTED);
        mPreferenceDelegator.removeHook(ON_NON_EMPTY_HOME);
    }

    private boolean isEnabled() {
        return mEnabled;
    }

    private String resolveEventName(String hookName) {

        String event = "";

        if (TextUtils.isEmpty(hookName)) {
            return event;
        }

        // Example: "social_feed_x" and "on_feed" both resolve to the feed event.
        if (hookName.startsWith("social_feed")) {
            return EVENT_FIRST_TIME_FEED;
        } else if (hookName.startsWith("recommended:")) {
            return EVENT_FIRST_TIME_REC;
        } else if (hookName.startsWith(ON_PROFILE)) {
            return EVENT_VISIT_PROFILE;
        } else if (hookName.startsWith(ON_FEED)) {
            return EVENT_FIRST_TIME_FEED;
        } else if (hookName.startsWith(ON_NON_EMPTY_HOME)) {
            return EVENT_FIRST_TIME_NON_EMPTY_CARROUSEL;
        } else if (hookName.startsWith(ON_HOME)) {
            return EVENT_FIRST_TIME_HOME;
        } else if (hookName.startsWith(LIKED_TRACK)) {

            // The event follows the saved count plus one: 0 gives the first event and 1 the
            // second; any other count falls through to the empty string.
            int count = getHookCount(LIKED_TRACK);
            count++;

            if (count == 1) {
                return EVENT_LIKE_TRACK_FIRST_TIME;
            } else if (count == 2) {
                return EVENT_LIKE_TRACK_SECOND_TIME;
            }

        } else if (hookName.startsWith(LIKED_MIX)) {

            // Saved counts 0 to 3 give the first to the fourth liked-mix event; a fifth like gives
            // the empty string.
            int count = getHookCount(LIKED_MIX);
            count++;

            if (count == 1) {
                return EVENT_LIKE_MIX_FIRST_TIME;
            } else if (count == 2) {
                return EVENT_LIKE_MIX_SECOND_TIME;
            } else if (count == 3) {
                return EVENT_LIKE_MIX_THIRD_TIME;
            } else if (count == 4) {
                return EVENT_LIKE_MIX_FOURTH_TIME;
            }
        } else if (hookName.startsWith(PLAYED_TRACK)) {

            // Plays are counted here rather than in track, except on the third: saved 0 saves 1
            // and 1 saves 2, each returning SKIP_SAVE, while saved 2 returns track_played without
            // saving, and track then raises it to 3 if that event is open.
            int count = getHookCount(PLAYED_TRACK);
            count++;

            if (count == 3) {
                return EVENT_PLAYED_TRACK_THIRD_TIME;
            } else {
                saveHookCount(PLAYED_TRACK, count);
            }

            return SKIP_SAVE;

        } else if (hookName.startsWith(ON_MIX_SET_PAGER)) {

            int count = getHookCount(ON_MIX_SET_PAGER);
            count++;

            // True only while the saved count is 0 or lower.
            if (count <= 1) {
                return EVENT_FIRST_TIME_PLAY;
            }
        } else if (hookName.startsWith(EXPLORE_TAG_ONE_SELECTED)) {

            int count = getHookCount(EXPLORE_TAG_ONE_SELECTED);
            count++;


            if (count == 1) {
                return EVENT_FIRST_EXPLORE_TAG_SELECTED;
            }
        } else if (hookName.startsWith(EXPLORE_TAG_TWO_SELECTED)) {

            int count = getHookCount(EXPLORE_TAG_TWO_SELECTED);
            count++;

            if (count == 1) {
                return EVENT_SECOND_EXPLORE_TAG_SELECTED;
            }
        }

        return event;
    }

    private void saveHookCount(String hook, int count) {
        if (TextUtils.isEmpty(hook))
            return;

        mPreferenceDelegator.setHookCount(hook, count);
    }

    private int getHookCount(String hook) {
        if (TextUtils.isEmpty(hook)) {
            return 0;
        }

        return mPreferenceDelegator.getHookCount(hook);
    }

    /**
     * Suppresses every track call that does not pass ignoreBlocking; the field is volatile so
     * other threads see the change.
     */
    public void block() {
        mBlocked = true;
    }

    public void unblock() {
        mBlocked = false;
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    /**
     * An inner class, so each response holds a reference to its controller; the hookName field
     * receives the resolved event name, which is what shown expects.
     */
    public class TooltipResponse {
        public String message;
        public String title;
        public String hookName;
        public final List<TooltipButton> buttons;
        public String tip_type;

        public TooltipResponse(String message, String title, String hookName, List<TooltipButton> buttons, String tip_type) {
            this.message = message;
            this.title = title;
            this.hookName = hookName;
            this.buttons = buttons;
            this.tip_type = tip_type;
        }
    }
}
