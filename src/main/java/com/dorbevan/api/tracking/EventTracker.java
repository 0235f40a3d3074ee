/*
 * Builds analytics events into parameter maps and sends each through a new DorbevanApi, adding
 * visitor, session and device details. A visitor id is created once and kept in default
 * SharedPreferences; sessions live only in memory and are replaced after 30 minutes without
 * events. On the first event of a session, logEvent recursively logs a SessionStartEvent first,
 * and on the first page view while in background it logs a ForegroundEvent first. Repeated page
 * views are dropped, and logTempNavigationEvent with logBackNavigation replay the page view from
 * before a temporary screen.
 */
package com.dorbevan.api.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.app.BackgroundEvent;
import com.dorbevan.api.tracking.events.app.ForegroundEvent;
import com.dorbevan.api.tracking.events.app.SessionStartEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.Objects;

import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class EventTracker {

    /**
     * A session is replaced once its last event is older than this many minutes.
     */
    private static final int SESSION_TIMEOUT_MINS = 30;
    private static final int BACKGROUND_DELAY_MILLIS = 10000;
    /**
     * Preference key for the stored visitor id; changing it would give existing installs a new id.
     */
    private static final String KEY_VISITOR_ID = "vistor_id";

    /**
     * An inner class, not a static one, so logLandingPage can call the tracker's logEvent.
     */
    public class Session {
        public DateTime startDate;
        public DateTime lastEventDate;

        public PageViewEvent lastPageViewEvent;

        private boolean mLoggedLanding;

        public String sessionID;

        public Session() {
            startDate = DateTime.now();
            sessionID = generateSessionID();
        }

        private String generateSessionID() {
            String sessionId = UUID.randomUUID().toString();
            Log.d("EventTracker", String.format("Generated session id: %s", sessionId));
            return sessionId;
        }

        public void setLastEvent(EventObject e) {
            if (e instanceof PageViewEvent) {
                lastPageViewEvent = (PageViewEvent)e;
            }

            lastEventDate = DateTime.now();

        }

        /**
         * The flag limits the landing page view to once per Session; a new session after the
         * timeout can log it again.
         */
        public void logLandingPage() {
            if (!mLoggedLanding) {
                mLoggedLanding = true;
                logEvent(new PageViewEvent("landing"));
            }
        }
    }

    private boolean isForeground = false;
    private final DorbevanApp app;

    private EventObject mPreDrawerPageEvent;
    private Session mCurrentSession;
    private final String mVisitorId;
    private final long mStartTime;
    private final String mScreenSize;
    private final float mScreenDpi;
    private String mPlayType;

    public static final String PLAY_TYPE_FIRST_MIX = "first_mix_start_click";
    public static final String PLAY_TYPE_NOT_FIRST_MIX = "mix_start_click";
    public static final String PLAY_TYPE_END_OF_MIX = "end_of_mix";
    public static final String PLAY_TYPE_SKIP_MIX = "skip_mix";

    /**
     * Reads the visitor id, or creates one and stores it with apply(), an asynchronous write.
     * Screen size becomes a string such as 1080x1920, and the density scale is a factor such as
     * 2.0.
     */
    @Inject EventTracker(final DorbevanApp app) {
        this.app = app;
        mStartTime = System.currentTimeMillis();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (prefs.contains(KEY_VISITOR_ID)) {
            mVisitorId = prefs.getString(KEY_VISITOR_ID, null);
        } else {
            mVisitorId = generateVisitorId();
            prefs.edit().putString(KEY_VISITOR_ID, mVisitorId).apply();
        }

        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenSize = String.valueOf(size.x) + "x" + String.valueOf(size.y);

        mScreenDpi = app.getResources().getDisplayMetrics().density;
    }

    private String generateVisitorId() {
        String visitorId = UUID.randomUUID().toString();
        Log.d("EventTracker", String.format("Generated visitor id: %s", visitorId));
        return visitorId;
    }

    public String getVisitorId() {
        return mVisitorId;
    }

    public void logEvent(EventObject e) {

        final boolean isPageViewEvent = (e instanceof PageViewEvent);

        boolean isSessionStart = (e instanceof SessionStartEvent);

        // Page views with no page, or with "do_not_track", are dropped before any session or
        // foreground state changes.
        if (isPageViewEvent && (e.getPage() == null || "do_not_track".equals(e.getPage()))) {
            Log.d("EventTracker", "disregarding event with no page: " + e.toString());
            return;
        }

        // The recursive SessionStartEvent skips this check and sets lastEventDate, so the
        // recursion stops after one level.
        if (! isSessionStart && getCurrentSession().lastEventDate == null) {
            logEvent(new SessionStartEvent());
        }

        // Only a page view brings the app to the foreground; the flag is set before the
        // ForegroundEvent is logged so that the recursive call does not loop.
        if (!isForeground) {
            if (isPageViewEvent) {
                isForeground = true;

                Log.d("EventTracker", "Bringing to foreground");
                logEvent(new ForegroundEvent(e.getPage()));
            }
        } else if (isPageViewEvent) {
            Log.d("EventTracker", "canceling background check");

            if (app.getAppData().currentUser == null || !app.getAppData().currentUser.logged_in) {
                getCurrentSession().logLandingPage();
            }

            if (shouldSkipPageViewEvent(getCurrentSession().lastPageViewEvent, (PageViewEvent) e)) {
                Log.d("EventTracker", "disregarding repeat pageview event " + prettyPrintEvent(e));
                return;
            }
        }

        if (e instanceof BackgroundEvent) {
            isForeground = false;
        }

        getCurrentSession().setLastEvent(e);

        HashMap<String, Object> params = e.toParams();

        if (getCurrentSession().lastPageViewEvent != null) {
            params.put("properties[from_page_type]", getCurrentSession().lastPageViewEvent.getPage());
            if (getCurrentSession().lastPageViewEvent.getSection() != null) {
                params.put("properties[from_page_section]", getCurrentSession().lastPageViewEvent.getSection());
            }
        }

        // Device and version details are sent only with session-start events.
        if (isSessionStart) {
            params.put("properties[app_version]", app.getVersionManager().getMajorPointMinorVersion());
            params.put("properties[os_version]", Build.VERSION.SDK_INT);
            params.put("properties[device_name]", Build.MODEL);
            params.put("properties[screen_size]", mScreenSize);
            params.put("properties[screen_scale]", mScreenDpi);
        }

        // Timestamp in whole seconds; for example, 1234567 ms becomes 1234.
        params.put("properties[client_timestamp]", System.currentTimeMillis() / 1000);
        params.put("visitor_id", mVisitorId);
        params.put("session_id", getCurrentSession().sessionID);
        params.put("testing", 1);
        params.put("name", e.getName());

        Log.d("EventTracker", "Event= " + prettyPrintEvent(e) );

        new DorbevanApi(app).logEvent(params);
    }

    /**
     * True for the same page with the same section (both null, or equal). For "mix set" pages the
     * smart id must also match, so two mix set views with different smart ids are both kept, while
     * a repeated "home" view with no section is dropped.
     */
    private static boolean shouldSkipPageViewEvent(final PageViewEvent oldEvent, final PageViewEvent newEvent) {

        return oldEvent != null && newEvent != null
                && Objects.equals(oldEvent.getPage(), newEvent.getPage())
                &&
                    ((oldEvent.getSection() == null && newEvent.getSection() == null) ||
                      (oldEvent.getSection() != null && newEvent.getSection() != null && oldEvent.getSection().equals(newEvent.getSection())))
                && ((Objects.equals("mix set", oldEvent.getPage()) && Objects.equals("mix set", newEvent.getPage()) && Objects.equals(oldEvent.getSmartId(), newEvent.getSmartId())) || ! Objects.equals("mix set", oldEvent.getPage()));
    }

    /**
     * Remembers the page view from before the temporary screen so that logBackNavigation can log
     * it again.
     */
    public void logTempNavigationEvent(EventObject eventObject) {
        mPreDrawerPageEvent = getCurrentSession().lastPageViewEvent;

        logEvent(eventObject);
    }

    /**
     * Replays the saved page view once and then clears it; the replay still goes through the
     * duplicate check.
     */
    public void logBackNavigation() {
        if (mPreDrawerPageEvent != null) {
            logEvent(mPreDrawerPageEvent);

            mPreDrawerPageEvent = null;
        }
    }

    /**
     * Creates the session lazily and replaces it after 30 idle minutes. A session with no events
     * yet never times out, and a replacement loses the last page view and the landing flag.
     */
    public Session getCurrentSession() {
        if (mCurrentSession == null) {
            mCurrentSession = new Session();
        } else if (mCurrentSession.lastEventDate != null && mCurrentSession.lastEventDate.isBefore(DateTime.now().minusMinutes(SESSION_TIMEOUT_MINS))) {
            mCurrentSession = new Session();
        }

        return mCurrentSession;
    }

    /**
     * Refreshes the idle timer without sending an event; getCurrentSession may first roll over to
     * a new session.
     */
    public void logSetApiCall() {
        getCurrentSession().lastEventDate = DateTime.now();
    }

    public String getPlayType() {
        return mPlayType;
    }

    public void setPlayType(String playType) {
        mPlayType = playType;
    }


    /**
     * Falls back from the page description, to the event name, to the event type.
     */
    private String prettyPrintEvent(EventObject e) {
        if (e == null) {
            return "null event";
        } else if (e instanceof PageViewEvent) {
            return "PageView: " + prettyPrintCurrentPage((PageViewEvent) e);
        } else if (e.getName() != null) {
            return e.getName();
        } else {
            return e.getType();
        }
    }


    public String prettyPrintCurrentPage(PageViewEvent pageViewEvent) {
        return pageViewEvent.getPage() + (pageViewEvent.getSection() != null ? " -> " + pageViewEvent.getSection() : "");
    }

    /**
     * Does nothing when the current session has no page view, so isForeground then stays
     * unchanged.
     */
    public void logBackground() {
        if (getCurrentSession().lastPageViewEvent != null)
        logEvent(new BackgroundEvent(getCurrentSession().lastPageViewEvent.getPage()));
    }
}
