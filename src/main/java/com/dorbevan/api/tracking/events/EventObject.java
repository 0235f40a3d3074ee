/*
 * Base type for analytics events. Each event keeps its fields in one string-keyed map, which the
 * constructor fills with name, type, content type and page type. Chainable setters then add fields
 * to that map and return the same object. A caller builds an event, adds fields and calls log,
 * which runs the subclass's validateFields hook and passes the event to the app's event tracker
 * only when that hook throws no IllegalStateException. toParams rewraps the keys for sending, and
 * the getters read fields back from the same map.
 */
package com.dorbevan.api.tracking.events;

import android.os.Build;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;

import java.util.HashMap;

import timber.log.Timber;

public abstract class EventObject {

    public static final String KEY_PAGE_TYPE = "page_type";
    public static final String KEY_PAGE_SECTION = "page_section";
    public static final String KEY_EVENT_NAME = "event_name";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_EVENT_CONTEXT = "event_context";
    public static final String KEY_PAGE_CONTENT = "page_content";
    public static final String KEY_FROM_PAGE_TYPE = "from_page_type";
    public static final String KEY_FROM_PAGE_SECTION = "from_page_section";
    public static final String KEY_MIX_ID = "mix_id";
    public static final String KEY_SMART_ID = "smart_id";
    public static final String KEY_TRACK_ID = "track_id";
    public static final String KEY_PROFILE_ID = "profile_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_VISITOR_ID = "visitor_id";
    public static final String KEY_USER_COPY_POSTED = "user_copy_posted";
    public static final String KEY_SHARE_TARGET = "share_target";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_AUTH_METHOD = "auth_method";
    public static final String KEY_ERROR_RESPONSE = "error_response";

    public static final String EVENT_TYPE_CLICK = "click";
    public static final String EVENT_TYPE_VIEW = "view";
    public static final String EVENT_TYPE_SWIPE = "swipe";
    public static final String EVENT_TYPE_SCROLL = "scroll";
    public static final String EVENT_TYPE_TYPE = "type";
    public static final String EVENT_TYPE_ERROR = "error";
    public static final String EVENT_TYPE_SUCCESS = "success";
    public static final String EVENT_TYPE_APP = "app";
    public static final String EVENT_TYPE_SESSION = "session";

    public static final String CONTENT_TYPE_MIX = "mix";
    public static final String CONTENT_TYPE_TRACK = "track";
    public static final String CONTENT_TYPE_USER = "user";
    public static final String CONTENT_TYPE_DJ = "dj";
    public static final String CONTENT_TYPE_APP = "app";
    public static final String CONTENT_TYPE_TAG = "tag";
    public static final String CONTENT_TYPE_SESSION = "session";
    public static final String CONTENT_TYPE_PAGE = "page";
    public static final String CONTENT_TYPE_TUTORIAL = "tutorial";
    public static final String CONTENT_TYPE_MIXSET = "mix set";

    public static final String AUTH_SOURCE_8TRACKS = "8tracks";
    public static final String AUTH_SOURCE_FACEBOOK = "facebook";
    public static final String AUTH_SOURCE_GOOGLE = "google+";


    /**
     * Subclasses write to this map directly. A later put with the same key replaces the earlier
     * value, so calling a setter twice keeps only the last value.
     */
    protected HashMap<String, Object> params = new HashMap<>();

    private final int developer_id = 157;
    private final String os_name = "Android";
    private final int os_version = Build.VERSION.SDK_INT;
    private final String device_name = android.os.Build.MODEL;

    public EventObject(String event_name, String event_type, String content_type, String page_type) {
        this.params.put(KEY_EVENT_NAME, event_name);
        this.params.put(KEY_EVENT_TYPE, event_type);
        this.params.put(KEY_CONTENT_TYPE, content_type);
        this.params.put(KEY_PAGE_TYPE, page_type);
    }

    /**
     * Checks are made in a fixed order. Logged in wins even when lastUpdate is set; otherwise a
     * non-null lastUpdate means logged out returning; otherwise the result is new user. The three
     * strings equal the context constants in OpenAppEvent.
     */
    public static String getUserContext(DorbevanApp app) {

        if (app.getAppData().loggedIn) {
            return "logged in returning";
        }
        else if (app.getAppData().lastUpdate != null) {
            return "logged out returning";
        }
        else {
            return "new user";
        }

    }

    /**
     * The id is stored boxed as an Integer, so readers of the map must not cast this key to String
     * as the string getters do.
     */
    public EventObject mixId(int mix_id) {
        params.put(KEY_MIX_ID, mix_id);
        return this;

    }

    public EventObject trackId(int track_id) {
        params.put(KEY_TRACK_ID, track_id);
        return this;
    }

    public EventObject smartId(String smart_id) {
        params.put(KEY_SMART_ID, smart_id);
        return this;
    }

    public EventObject profileId(int profile_id) {
        params.put(KEY_PROFILE_ID, profile_id);
        return this;
    }
    public EventObject shareTarget(String share_target) {
        params.put(KEY_SHARE_TARGET, share_target);
        return this;
    }

    public EventObject authMethod(String auth_method) {
        params.put(KEY_AUTH_METHOD, auth_method);
        return this;
    }

    public EventObject section(String page_section) {
        params.put(KEY_PAGE_SECTION, page_section);
        return this;
    }

    public EventObject pageContent(String page_content) {
        params.put(KEY_PAGE_CONTENT, page_content);
        return this;
    }

    /**
     * A validation failure is logged as an error and the event is dropped before it reaches the
     * tracker. Other exceptions from validateFields are not caught here.
     */
    public void log(DorbevanApp app) {
        try {
            validateFields();
        } catch (IllegalStateException e) {
            Timber.e(e.getMessage());
            return;
        }
        app.getEventTracker().logEvent(this);
    }

    /**
     * The default accepts every event. Subclasses override it to throw IllegalStateException when
     * their page type needs fields that are absent.
     */
    protected void validateFields() throws IllegalStateException {
        // no-op
    }

    /**
     * A null mix leaves the event unchanged, so mix-specific validation may later reject it. A
     * non-null mix needs a non-null user, because currentMix.user.id is read.
     */
    public EventObject setCurrentMixFields(Mix currentMix){

        if(currentMix != null){
            mixId(currentMix.id)
                    .smartId(currentMix.smartSetId)
                    .profileId(currentMix.user.id);
        }

        return this;

    }

    /**
     * Builds a new map on each call, so the event's own fields stay unchanged. For example,
     * event_name mapped to view becomes properties[event_name] mapped to view. Null values are
     * carried over as they are.
     */
    public HashMap<String, Object> toParams() {

        HashMap<String, Object> params = new HashMap<>();

        // Wrap each simple param as a properties[...] entry
        for(String key: this.params.keySet()) {
            params.put("properties["  + key + "]", this.params.get(key));
        }

        return params;
    }

    /**
     * Returns null both when the key is absent and when it was stored as null, as happens when a
     * subclass passes a null page or content type.
     */
    public String getName(){
        if(!this.params.containsKey(KEY_EVENT_NAME)) return null;
        return (String) this.params.get(KEY_EVENT_NAME);
    }

    public String getType(){
        if(!this.params.containsKey(KEY_EVENT_TYPE)) return null;
        return (String) this.params.get(KEY_EVENT_TYPE);
    }

    public String getPage(){
        if(!this.params.containsKey(KEY_PAGE_TYPE)) return null;
        return (String) this.params.get(KEY_PAGE_TYPE);
    }

    public String getSection(){
        if(!this.params.containsKey(KEY_PAGE_SECTION)) return null;
        return (String) this.params.get(KEY_PAGE_SECTION);
    }

    public String getSmartId(){
        if(!this.params.containsKey(KEY_SMART_ID)) return null;
        return (String) this.params.get(KEY_SMART_ID);
    }

    /**
     * Fields come out in HashMap iteration order, not insertion order, as key='value' pairs
     * separated by a comma and a space, e.g. EventObject{event_type='view', page_type='home'}.
     */
    public String toString() {
        StringBuilder collectedParams = new StringBuilder();

        for (String key : params.keySet()) {
            if (collectedParams.length() > 0) collectedParams.append(", ");
            collectedParams.append(key + "='" + params.get(key) + "'");
        }
        return "EventObject{" +
                collectedParams.toString() +
                "}";
    }

}
