/*
 * Picks an analytics adapter for a social network and forwards connect, sign-up, login and failure
 * events to the matching Tracker methods. build chooses by the SocialType given at construction:
 * Facebook, Google, or a fallback when the type is null. Every adapter method returns the adapter
 * itself so calls can be chained, and all three adapters forward onStartScreen unchanged.
 */
package com.dorbevan.controllers.social;

import com.dorbevan.tracking.Tracker;

public class SocialTrackerBuilder {

    private final Tracker tracker;
    private final SocialFriendsFactory.SocialType type;

    public SocialTrackerBuilder(Tracker tracker) {
        // With no type, build yields the adapter that records only screen starts.
        this(tracker, null);
    }

    public SocialTrackerBuilder(Tracker tracker, SocialFriendsFactory.SocialType type) {
        this.tracker = tracker;
        this.type = type;
    }

    public SocialTracker build() {
        // Checked first because switching on a null enum throws NullPointerException.
        if (type == null)
            return new EmptySocialTracker(tracker);
        switch (type) {
            case FACEBOOK:
                return new FacebookTracker(tracker);
            case GOOGLE_PLUS:
                return new GoogleTracker(tracker);
        }
        // Reached only for a SocialType constant that has no case above.
        return new EmptySocialTracker(tracker);
    }

    /**
     * Sends Google events to the gplus-named Tracker methods.
     */
    private static class GoogleTracker implements SocialTracker {

        private final Tracker tracker;

        public GoogleTracker(Tracker tracker) {

            this.tracker = tracker;
        }

        @Override
        public SocialTracker onStartScreen() {
            tracker.onStartScreen();
            return this;
        }

        @Override
        public SocialTracker connect() {
            tracker.clickGoooglePlusConnect();
            return this;
        }

        @Override
        public SocialTracker signup() {
            tracker.signupWithGooglePlus();
            return this;
        }

        @Override
        public SocialTracker userLogin() {
            tracker.userLoginWithGooglePlus();
            return this;
        }

        @Override
        public SocialTracker failure(String failure) {
            tracker.gplusFailure(failure);
            return this;
        }

        @Override
        public SocialTracker rejectConnection() {
            // Records nothing, so of the three adapters only the Facebook one reports a rejected
            // connection.
            return this;
        }
    }

    private static class FacebookTracker implements SocialTracker {


        private final Tracker tracker;

        public FacebookTracker(Tracker tracker) {

            this.tracker = tracker;
        }

        @Override
        public SocialTracker onStartScreen() {
            tracker.onStartScreen();
            return this;
        }

        @Override
        public SocialTracker connect() {
            tracker.clickFacebookConnect();
            return this;
        }

        @Override
        public SocialTracker rejectConnection() {
            tracker.rejectFacebookConnect();
            return this;
        }

        @Override
        public SocialTracker signup() {
            tracker.signupWithFacebook();
            return this;
        }

        @Override
        public SocialTracker userLogin() {
            tracker.userLoginWithFacebook();
            return this;
        }

        @Override
        public SocialTracker failure(String failure) {
            tracker.facebookFailure(failure);
            return this;
        }
    }

    /**
     * Used when no network is known: it keeps the screen-start event and drops every other event.
     */
    private static class EmptySocialTracker implements SocialTracker {

        private final Tracker tracker;

        public EmptySocialTracker(Tracker tracker) {

            this.tracker = tracker;
        }

        @Override
        public SocialTracker onStartScreen() {
            tracker.onStartScreen();
            return this;
        }

        @Override
        public SocialTracker connect() {
            return this;
        }

        @Override
        public SocialTracker failure(String failure) {
            return this;
        }

        @Override
        public SocialTracker rejectConnection() {
            return this;
        }

        @Override
        public SocialTracker signup() {
            return this;
        }

        @Override
        public SocialTracker userLogin() {
            return this;
        }
    }

    /**
     * The adapters shown here return themselves from each method, so a caller can chain several
     * events on one tracker.
     */
    public static interface SocialTracker {
        SocialTracker onStartScreen();
        SocialTracker connect();
        SocialTracker rejectConnection();
        SocialTracker signup();
        SocialTracker userLogin();
        SocialTracker failure(String failure);
    }
}
