/*
 * Turns app actions and screen visits into Google Analytics events and page views by passing fixed
 * category, action and page strings from TrackerConstants to a TrackerHelper it creates. Sign-up,
 * login and auto-login calls send their event first and then tag the helper's tracker with the
 * current user's login, while logout sends its event and then clears that tag. The current user is
 * read from the DorbevanApp's app data at call time, so the user-aware calls depend on whether
 * someone is signed in when they run.
 */
package com.dorbevan.tracking;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.TrackingSettings;
import com.dorbevan.commons.model.User;

public class Tracker {

    /**
     * The app data and current user are read through this field on every call rather than cached,
     * so later logins and logouts are seen immediately.
     */
    protected final DorbevanApp mApp;
    private final TrackerHelper mTrackerHelper;

    public Tracker(@NonNull Context context) {
        // The application context must be an DorbevanApp. Any other Application class makes this
        // cast throw ClassCastException.
        mApp = (DorbevanApp) context.getApplicationContext();
        // The helper holds the enable flags and the lazily built Google Analytics tracker, so each
        // Tracker instance gets its own copy of those flags.
        mTrackerHelper = new TrackerHelper(context);
    }

    /**
     * With no signed-in user or no tracking settings the helper keeps its previous Flurry flag,
     * which starts as true.
     */
    public void updatedAppSettings() {
        final User user = mApp.getAppData().currentUser;
        if (user != null && user.tracking_settings != null) {
            mTrackerHelper.setFlurryEnabled(user.tracking_settings.flurry_enabled);
        }
    }

    // ----------------------- User Events -------------------------
    public void signup() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_SIGNUP, null, null);
        // Because the user id is set only after the event is sent, the signup hit itself goes out
        // without this login and only later hits carry it.
        identifyUser();
    }

    public void signupWithFacebook() {
        // Facebook and Google+ sign-ups send the same "Signup" action as the plain one, whereas
        // the login variants use separate actions.
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_SIGNUP, null, null);
        identifyUser();
    }

    public void signupWithGooglePlus() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_SIGNUP, null, null);
        identifyUser();
    }

    public void signupFailure(String reason) {
    }

    public void loginInFailure() {
    }

    public void userLogin() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_LOGIN, null, null);
        identifyUser();
    }

    public void userLoginWithFacebook() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_LOGIN_FB, null, null);
        identifyUser();
    }

    public void userLoginWithGooglePlus() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_LOGIN_GOOGLE, null, null);
        identifyUser();
    }

    public void userLogout() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_LOGOUT, null, null);
        // Passing null makes the helper overwrite the Google Analytics user id, so later hits are
        // no longer tied to the previous login; the logout event itself is sent first and still
        // carries the old id.
        mTrackerHelper.identifyUser(null);
    }

    public void shutdownApp() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_SHUTDOWN, null, null);
    }

    // ----------------------- Mix Events -------------------------
    public void playAMix() {
    }

    public void nextMix() {
    }

    public void shareMix() {
    }

    public void commentedOnAMix(int mixId) {
        // The mix id becomes the event label, e.g. mixId 42 is sent as label "42"; the null value
        // is sent by the helper as 0.
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_MIX, TrackerConstants.GA_EVENT_ACTION_COMMENT, Integer.toString(mixId), null);
    }

    public void reportedCommentAsSpamFor(int mixId) {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_MIX, TrackerConstants.GA_EVENT_ACTION_COMMENT_SPAM, Integer.toString(mixId), null);
    }

    // ----------------------- Track Events -------------------------
    public void reportTrackPlay() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_TRACK, TrackerConstants.GA_EVENT_ACTION_PLAY, null, null);
    }

    public void favoritedTrack() {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_TRACK, TrackerConstants.GA_EVENT_ACTION_FAV, null, null);
    }

    public void followedUser(int id) {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_USER, TrackerConstants.GA_EVENT_ACTION_FOLLOW, Integer.toString(id), null);
    }

    public void likedMix(int id) {
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_MIX, TrackerConstants.GA_EVENT_ACTION_LIKE, Integer.toString(id), null);
    }

    // ----------------------- View Events -------------------------
    public void onExplore(int currentPage) {
        // The page number is appended with no separator, e.g. currentPage 2 gives
        // "/android/explore2", the same path as GA_PAGE_EXPLORE_2.
        mTrackerHelper.sendGAView(TrackerConstants.GA_PAGE_EXPLORE + String.valueOf(currentPage));
    }

    public void onHomeScreen() {
        // This literal equals GA_PAGE_HOME but is written out separately, so editing the constant
        // does not change the path sent here; the same holds for the other page literals below.
        mTrackerHelper.sendGAView("/android/home");
    }

    public void onStartScreen() {
    }

    public void onDrawerOpened() {
    }

    public void onLoginScreen() {
        mTrackerHelper.sendGAView("/android/login");
    }

    public void onSearchScreen() {
        mTrackerHelper.sendGAView("/android/search");
    }

    public void onTooltipDismissed(String page) {
    }

    public void launchAppFirstTime() {
    }

    public void autoLoggedIn() {
        identifyUser();
    }

    public void performedSeach() {
    }

    public void onProfileScreen(int userId) {
        // If the app data or current user is null, the id comparison throws NullPointerException,
        // the catch drops it and no view is sent.
        try {
            // Another user's id reports "/android/profile"; the signed-in user's own id reports
            // "/android/own-profile".
            if (userId != mApp.getAppData().currentUser.id) {
                mTrackerHelper.sendGAView("/android/profile");
            } else {
                mTrackerHelper.sendGAView("/android/own-profile");
            }
        } catch (Exception e) {
        }
    }

    public void onFollowers(int id) {
    }

    public void onFollowing(int id) {
    }

    public void onAboutScreen() {
        mTrackerHelper.sendGAView("/android/about");
    }

    public void onFavoriteTrackListingScreen() {
    }

    public void onFeedScreen() {
    }

    public void onMixScreen() {
        mTrackerHelper.sendGAView("/android/mix");
    }

    public void onMixListScreen(final String title) {
        // A page view goes out first, then a Mixset/List event whose label is the given title,
        // passed through unchanged even when null.
        mTrackerHelper.sendGAView("/android/mixlist");
        mTrackerHelper.sendGAEvent(TrackerConstants.GA_EVENT_CATEGORY_MIXSET, TrackerConstants.GA_EVENT_ACTION_LIST, title, null);
    }

    public void onCommentsScreen() {
        mTrackerHelper.sendGAView("/android/comments");
    }

    public void onSettingsScreen() {
        mTrackerHelper.sendGAView("/android/settings");
    }

    public void onSleepTimerPrompt() {
    }

    public void onSleepTimer() {
    }

    public void setSleepTimer() {
    }

    public void clickAnAd() {
    }

    public void playTrackOnYouTube() {
    }

    public void clickBuy(String url) {
    }

    public void onFacebookPublishSettingsScreen() {
    }

    public void onFacebookPublishPrompt() {
    }

    public void askFacebookPublishPermission() {
    }

    public void acceptFacebookPublishPermissions() {
    }

    public void rejectFacebookPublishPermissions() {
    }

    public void facebookFailure(String reason) {
    }

    public void gplusFailure(String reason) {
    }

    public void clickFacebookConnect() {
    }

    public void clickGoooglePlusConnect() {
    }

    public void rejectFacebookConnect() {
    }

    public void startSession(Context context) {
        if (context != null && mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            TrackingSettings settings = mApp.getAppData().currentUser.tracking_settings;
        }
    }

    public void endSession(Context context) {
        if (context != null && mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            TrackingSettings settings = mApp.getAppData().currentUser.tracking_settings;
        }
    }

    /**
     * Both the app data and the current user are checked before reading login, so with nobody
     * signed in the tracker's user id is left as it was.
     */
    private void identifyUser() {
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            mTrackerHelper.identifyUser(mApp.getAppData().currentUser.login);
        }
    }
}
