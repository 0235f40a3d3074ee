package com.dorbevan.manager;

import android.content.Context;

import com.dorbevan.DorbevanApp;
import com.dorbevan.util.Logger;
import com.kahuna.sdk.KahunaAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts plays, likes and favs in shared preferences and reports milestone events.
 */
public class EventCountManager {

    private static EventCountManager sEventCountManager;
    private static final String PLAY_A_MIX_EVENT = "PLAY A MIX";

    private static final String LIKE_A_MIX_EVENT = "LIKE A MIX";

    private static final String FAV_A_TRACK = "FAV A TRACK";

    private static final String MIXES_LIKED_COUNT = "MIXES_LIKED_COUNT";
    private int mixLikeCount = 0;

    private static final String DID_REPORT_MIXES_LIKED_COUNT = "DID_REPORT_MIXES_LIKED_COUNT";
    private boolean mDidReportMixesLiked;

    private static final String DID_REPORT_TRACKS_FAVED_COUNT = "DID_REPORT_TRACKS_FAVED_COUNT";
    private boolean mDidReportTracksFaved;

    /**
     * The stored key differs from the constant's name. Changing it would lose saved counts.
     */
    private static final String TRACK_FAVED_COUNT = "TRACK_LIKED_COUNT";
    private int trackFavCount = 0;

    private static final String MIXES_PLAYED_COUNT = "MIXES_PLAYED_COUNT";
    private int mixPlayCount = 0;

    private Context mAppContext;

    private SharedPreferencesManager mPreferencesManager;

    /**
     * DorbevanApp must already have an instance. Counts start from the values stored in
     * preferences.
     */
    private EventCountManager(Context appContext) {
        mAppContext = appContext;
        mPreferencesManager = DorbevanApp.getInstance().getSharedPreferencesManager();
        mixLikeCount = mPreferencesManager.sharedPreferences.getInt(MIXES_LIKED_COUNT, 0);
        trackFavCount = mPreferencesManager.sharedPreferences.getInt(TRACK_FAVED_COUNT, 0);
        mixPlayCount = mPreferencesManager.sharedPreferences.getInt(MIXES_PLAYED_COUNT, 0);
        mDidReportMixesLiked = mPreferencesManager.sharedPreferences.getBoolean(DID_REPORT_MIXES_LIKED_COUNT, false);
        mDidReportTracksFaved = mPreferencesManager.sharedPreferences.getBoolean(DID_REPORT_TRACKS_FAVED_COUNT, false);
    }

    /**
     * Every call builds a new instance that reloads the stored counts. The static field only holds
     * the latest one. A null context falls back to the application context.
     */
    public static EventCountManager get(Context appContext) {
        if (appContext != null) {
            sEventCountManager = new EventCountManager(appContext.getApplicationContext());

        } else {
            sEventCountManager = new EventCountManager(DorbevanApp.getInstance().getApplicationContext());
        }
        return sEventCountManager;
    }

    /**
     * Increments the play mix count by 1.
     * Send an event to Kahuna if this is the first mix
     * played or the tenth
     * @param firstTag - name of the first tag in the mix being played
     */
    public void playMix(String firstTag) {

        if (firstTag != null) {
            Logger.d("EventCountManager.playMix()->firstTag: " + firstTag);

            Map<String, String> dummyAttributes = new HashMap<String, String>();
            dummyAttributes.put("TAG_LAST_PLAYED", firstTag);

            KahunaAnalytics.setUserAttributes(dummyAttributes);
        }

        // The count is saved before the check, so an event is sent on exactly the 1st and 10th
        // play.
        mPreferencesManager.setSharedPreference(MIXES_PLAYED_COUNT, ++mixPlayCount);
        if ((mixPlayCount == 1) || mixPlayCount == 10) {
            KahunaAnalytics.trackEvent(PLAY_A_MIX_EVENT);
        }
    }

    /* Increments count for like mix every time a mix is liked.
     * Send an event to Kahuna after a user likes a mix once or
     * three times.
     */
    public void likeMix() {
        mPreferencesManager.setSharedPreference(MIXES_LIKED_COUNT, ++mixLikeCount);
        // Unliking lowers the count, so reaching 1 again reports again. For example, like, unlike,
        // like sends two events with count 1. The report at 3 happens once, because the flag is
        // persisted.
        if (mixLikeCount == 1 || (mixLikeCount == 3 && !mDidReportMixesLiked)) {
            KahunaAnalytics.trackEvent(LIKE_A_MIX_EVENT, mixLikeCount, 0);
            if (mixLikeCount == 3) {
                mPreferencesManager.setSharedPreference(DID_REPORT_MIXES_LIKED_COUNT, true);
                mDidReportMixesLiked = true;
            }
        }
    }

    /**
     * Increments count for fav track every time a track is faved.
     * Send an event to Kahuna after a user faves a track once or
     * three times
     */
    public void favTrack() {
        mPreferencesManager.setSharedPreference(TRACK_FAVED_COUNT, ++trackFavCount);
        // Same rules as likeMix: 1 can repeat after unfavs, and 3 is reported once.
        if (trackFavCount == 1 || (trackFavCount == 3 && !mDidReportTracksFaved)) {
            KahunaAnalytics.trackEvent(FAV_A_TRACK, trackFavCount, 0);
            if (trackFavCount == 3) {
                mPreferencesManager.setSharedPreference(DID_REPORT_TRACKS_FAVED_COUNT, true);
                mDidReportTracksFaved = true;
            }
        }
    }

    /**
     * Decrements count for mix liked every time
     * a mix is unliked. The count never goes below zero
     */
    public void unLikeMix() {
        --mixLikeCount;
        if (mixLikeCount < 0) {
            mixLikeCount = 0;
        }
        mPreferencesManager.setSharedPreference(MIXES_LIKED_COUNT, mixLikeCount);
    }

    /**
     * Decrements count for fav track every time
     * a track is unfaved. The count never goes below zero
     */
    public void unFavTrack() {
        --trackFavCount;
        if (trackFavCount < 0) {
            trackFavCount = 0;
        }
        mPreferencesManager.setSharedPreference(TRACK_FAVED_COUNT, trackFavCount);
    }
}
