// Stand-in for the Kahuna push SDK's com.kahuna.sdk.Kahuna (not served). There is no Kahuna server
// here: start/stop, login/logout, events, user attributes and the push switch are kept as plain
// in-memory state and nothing is sent.
package com.kahuna.sdk;

import java.util.HashMap;
import java.util.Map;

public class Kahuna {
    private static final Kahuna INSTANCE = new Kahuna();

    private boolean mStarted;
    private boolean mPushEnabled;
    private final Map<String, String> mCredentials = new HashMap<>();
    private final Map<String, String> mUserAttributes = new HashMap<>();
    private final Map<String, Integer> mEventCounts = new HashMap<>();

    private Kahuna() {
    }

    public static Kahuna getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        mStarted = true;
    }

    public synchronized void stop() {
        mStarted = false;
    }

    public IKahunaUserCredentials createUserCredentials() {
        return new Credentials();
    }

    public synchronized void login(IKahunaUserCredentials credentials) {
        mCredentials.clear();
        mCredentials.putAll(((Credentials) credentials).mValues);
    }

    public synchronized void logout() {
        mCredentials.clear();
        mUserAttributes.clear();
    }

    public synchronized void trackEvent(String event) {
        Integer count = mEventCounts.get(event);
        mEventCounts.put(event, count == null ? 1 : count + 1);
    }

    public synchronized void setUserAttributes(Map<String, String> attributes) {
        mUserAttributes.putAll(attributes);
    }

    public synchronized void enablePush() {
        mPushEnabled = true;
    }

    public synchronized void disablePush() {
        mPushEnabled = false;
    }

    private static final class Credentials implements IKahunaUserCredentials {
        final Map<String, String> mValues = new HashMap<>();

        @Override
        public void add(String key, String value) {
            mValues.put(key, value);
        }
    }
}
