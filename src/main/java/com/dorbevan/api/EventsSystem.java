/*
 * Sends analytics events to the backend through DorbevanApi on behalf of the current user.
 * logSponsoredMixOpen puts the event name, user id and mix id into a flat query map and sends it
 * through the api's silently() variant. Nothing is sent when there is no app data or no current
 * user.
 */
package com.dorbevan.api;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.events.Event;
import com.dorbevan.commons.model.events.SponsoredMixOpenProperties;

import java.util.HashMap;

import timber.log.Timber;

public class EventsSystem {
    private final DorbevanApp mApp;

    public EventsSystem(DorbevanApp app) {
        mApp = app;
    }

    private final E8Callback<Event> mStandardEventCallback = new E8Callback<Event>() {
        @Override
        public void success(Event data, int status) {
            Timber.d("Successfully logged event %s", data.experiments.size() > 0 ? "[" + data.experiments.get(0).experiment + "]" : "[not set]");
            super.success(data, status);
        }

        @Override
        public boolean hardFailure(int status) {
            Timber.e("Could not log event");
            return super.hardFailure(status);
        }
    };

    public void logSponsoredMixOpen(int sponsoredMixId) {
        new SponsoredMixOpenProperties(sponsoredMixId);

        // -1 is the value getUserId returns when app data or its current user is missing, so in
        // that case the event is dropped rather than sent without a user.
        if (getUserId() != -1) {
            final HashMap<String, Object> query = new HashMap<>();
            query.put("name", "opened sponsored mix");
            query.put("user_id", getUserId());
            // The nested property goes in as a flat bracketed key, e.g. properties[mix_id] = 42.
            query.put("properties[mix_id]", sponsoredMixId);

            final DorbevanApi api = new DorbevanApi(mApp);
            api.silently().logEvent(query);
        }
    }

    private int getUserId() {
        return (mApp.getAppData() != null && mApp.getAppData().currentUser != null)
                ? mApp.getAppData().currentUser.id
                : -1;
    }
}
