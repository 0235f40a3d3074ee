// Stand-in for the Kahuna push SDK's com.kahuna.sdk.Kahuna (not served). There is no Kahuna server
// here and nothing reads the SDK's state back: every call is taken and nothing is sent.
package com.kahuna.sdk;

import java.util.Map;

public class Kahuna {
    private static final Kahuna INSTANCE = new Kahuna();

    private Kahuna() {
    }

    public static Kahuna getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    public void stop() {
    }

    public IKahunaUserCredentials createUserCredentials() {
        return new Credentials();
    }

    public void login(IKahunaUserCredentials credentials) {
    }

    public void logout() {
    }

    public void trackEvent(String event) {
    }

    public void setUserAttributes(Map<String, String> attributes) {
    }

    public void enablePush() {
    }

    public void disablePush() {
    }

    private static final class Credentials implements IKahunaUserCredentials {

        @Override
        public void add(String key, String value) {
        }
    }
}
