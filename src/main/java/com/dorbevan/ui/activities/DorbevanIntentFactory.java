/*
 * Builds explicit Intents for the app's screens. Each is a new Intent aimed at one activity class,
 * with its inputs carried as string-keyed extras, and shorter overloads fill defaults before
 * delegating to the fullest variant. Callers start the returned Intent themselves. Only mixIntent
 * touches shared state: it registers a new mix set in the application's MixSetsController before
 * pointing at it. The nested ExternalLauncher opens outside URLs, binding the Custom Tabs service
 * lazily on first use, warming the browser and passing queued URL hints once a session exists, and
 * it falls back to a plain ACTION_VIEW intent on older platforms.
 */
package com.dorbevan.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.explore.view.ExploreActivity;
import com.dorbevan.ftux.LoginActivity;
import com.dorbevan.ftux.RichOnboardingActivity;
import com.dorbevan.landing.MixDeepLinkLandingActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import timber.log.Timber;

/**
 * {@link DorbevanIntentFactory} is used to create intents to communicate between our
 * {@link android.app.Activity}s
 */
public final class DorbevanIntentFactory {

    private DorbevanIntentFactory() {}

    public static Intent favoriteTracksIntent(Context context) {
        return new Intent(context, FavoriteTracksActivity.class);
    }

    /**
     * Settings Container Intent
     */
    public static Intent settingsIntent(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // setFlags replaces any earlier flags, and REORDER_TO_FRONT brings an existing settings
        // instance in this task to the top instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Home Intent
     */
    public static Intent homeIntent(Context context) {
        Intent homeIntent = new Intent(context, HomeOnlyActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task so home becomes its only activity and Back
        // leaves the app, while NO_ANIMATION suppresses the transition.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // getComponent is non-null here because the constructor set the target class explicitly.
        Timber.v("homeIntent routing to %s", homeIntent.getComponent().getClassName());
        return homeIntent;
    }

    public static Intent homeIntent(Context context, boolean finishedOnboarding) {
        final Intent intent = homeIntent(context);
        // The plain overload leaves this extra absent, so receivers must treat a missing value as
        // a default.
        intent.putExtra("finished_onboarding", finishedOnboarding);
        return intent;
    }

    /**
     * Explore/Search Intents
     */
    public static Intent searchIntent(Context context) {
        return new Intent(context, ExploreActivity.class);
    }

    public static Intent searchIntent(Context context, String searchQuery) {
        Intent intent = searchIntent(context);
        intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", searchQuery);
        return intent;
    }

    public static Intent searchIntent(Context context, ArrayList<String> tags) {
        Intent intent = searchIntent(context);
        // The tag list and a fixed filter name travel together, and the single-string overload
        // sets neither of these keys.
        intent.putStringArrayListExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_LIST", tags);
        intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_NAME", "2");
        return intent;
    }

    /**
     * Comments/Reviews Intents
     */
    public static Intent reviewsIntent(Context context, int mixId) {
        Intent intent = new Intent(context, ReviewsActivity.class);
        intent.putExtra("com.dorbevan.EXTRA_MIX_ID", mixId);
        return intent;
    }

    /**
     * User Profile Intents
     */
    public static Intent profileIntent(Context context, int userId) {
        // Delegates with null login and null title, and the four-argument form still puts both
        // keys, so the extras exist with null values.
        return profileIntent(context, userId, null);
    }

    public static Intent profileIntent(Context context, int userId, String userLogin) {
        return profileIntent(context, userId, userLogin, null);
    }

    public static Intent profileIntent(Context context, int userId, String userLogin, String title) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("com.dorbevan.EXTRA_TITLE", title);
        intent.putExtra("com.dorbevan.EXTRA_USER_ID", userId);
        intent.putExtra("com.dorbevan.EXTRA_USER_LOGIN", userLogin);
        return intent;
    }

    /**
     * Followers Intents
     */
    public static Intent followersIntent(Context context, int userId) {
        // Opens the same screen as followingIntent, and only the list-type extra differs: 1 here
        // against 2 there.
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("com.8tracks.EXTRA_TYPE_OF_USER_LIST", 1);
        intent.putExtra("com.dorbevan.EXTRA_USER_ID", userId);
        return intent;
    }

    /**
     * Find Friends Intents
     */
    public static Intent findFriends(Context context) {
        return new Intent(context, FindFriendsActivity.class);
    }

    /**
     * Following Intents
     */
    public static Intent followingIntent(Context context, int userId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("com.8tracks.EXTRA_TYPE_OF_USER_LIST", 2);
        intent.putExtra("com.dorbevan.EXTRA_USER_ID", userId);
        return intent;
    }

    /**
     * Mix List Intents
     */
    public static Intent mixListIntent(Context context, String tag,  int userId, String login) {
        Intent intent = new Intent(context, MixListActivity.class);
        intent.putExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID", tag);
        intent.putExtra("com.dorbevan.EXTRA_MIX_ID", userId);
        intent.putExtra("com.dorbevan.EXTRA_TITLE", login);
        return intent;
    }

    public static Intent mixsetIntent(Context context, String smartId, int mixId, String title) {
        // Defaults sendPlay to false, so should_play is stored as false.
        return mixsetIntent(context, smartId, mixId, title, false);
    }

    public static Intent mixsetIntent(Context context, String smartId, int mixId, String title, boolean sendPlay) {
        Intent intent = new Intent(context, MixSetActivity.class);
        intent.putExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID", smartId);
        intent.putExtra("com.dorbevan.EXTRA_MIX_ID", mixId);
        intent.putExtra("com.dorbevan.EXTRA_TITLE", title);
        intent.putExtra("com.dorbevan.should_play", sendPlay);
        return intent;
    }

    public static Intent editProfileIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    public static Intent oldOnboardingIntent(Context context) {
        return new Intent(context, OnboardingActivity.class);
    }

    public static Intent loginOnboardingIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent richOnboardingIntent(Context context) {
        return new Intent(context, RichOnboardingActivity.class);
    }

    public static Intent aboutIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static Intent updatePassword(Context context, String securityToken) {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        intent.putExtra("com.dorbevan.user_token", securityToken);
        return intent;
    }

    public static Intent forgotPassword(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    public static Intent webViewIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("com.dorbevan.EXTRA_TITLE", title);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent launchIntent(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        // CLEAR_TOP finishes activities above an existing launcher instance, and NEW_TASK lets
        // callers without an activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent contactSupportIntent(Context context) {
        return new Intent(context, ContactSupportActivity.class);
    }

    public static Intent addReviewIntent(Context context) {
        return new Intent(context, ReviewsAddDialogActivity.class);
    }

    public static Intent mixIntent(Context context, Mix mix, boolean showComments) {
        // Built up front so the null-mix path and the failed-set path return the same home intent.
        final Intent fallback = DorbevanIntentFactory.homeIntent(context);
        if (mix == null) {
            return fallback;
        }
        // The cast expects the application object to be DorbevanApp. Any other type throws
        // ClassCastException.
        final MixSetsController msc = ((DorbevanApp) context.getApplicationContext()).getMixSetsController();

        // A null id means no set was created, and the else branch then sends the user home.
        final String mixSetId = msc.createSimilarSetWithFirstMix(mix);
        if (mixSetId != null) {
            // Makes the new set current in the controller before the intent is returned, so the
            // controller's current set matches the id carried in the intent.
            msc.setMixSet(msc.getMixSetById(mixSetId));

            // The title is empty and sendPlay takes its default of false.
            final Intent intent = DorbevanIntentFactory.mixsetIntent(context, mixSetId, mix.id, "");
            // With comments requested, the screen opens on them and the second extra turns the
            // scroll animation off.
            if (showComments) {
                intent.putExtra("com.dorbevan.EXTRA_SHOW_COMMENTS", true);
                intent.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
            }
            // setFlags replaces earlier flags and leaves only CLEAR_TOP, so an existing
            // MixSetActivity in the task comes back with everything above it finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return intent;
        } else {
            return fallback;
        }
    }

    public static Intent mixLandingIntent(@NonNull Context context,
                                          @NonNull Mix mix) {
        // Only the id crosses into the intent, and mix must be non-null because mix.id is read
        // directly.
        return mixLandingIntent(context, mix.id);
    }

    public static Intent mixLandingIntent(@NonNull Context context, int mixId) {
        Intent intent = new Intent(context, MixDeepLinkLandingActivity.class);
        intent.putExtra("com.dorbevan.EXTRA_MIX_ID", mixId);
        // NEW_TASK lets this start from a non-activity context, and CLEAR_TOP reuses an existing
        // landing screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Create an intent that opens a specified URL in a web browser.
     *
     * @param url the url to open in the browser
     * @return an intent that opens a specified URL in a web browser
     */
    public static Intent webBrowserIntent(String url) {
        // No component is set, so the system picks any app that handles the URI, and starting it
        // throws ActivityNotFoundException when none does.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Opens outside links for one activity and prefers Custom Tabs. ensureSetup binds the service
     * once, the connection callback stores the client and session, and flags let calls made before
     * the connection defer warmup and URL hints until it arrives.
     */
    public static class ExternalLauncher {
        private final Activity mActivity;
        /**
         * Decided once at construction from the running API level. When false, no service is bound
         * and links open through ACTION_VIEW.
         */
        private final boolean mHasChromeTabs;
        /**
         * Holds URLs waiting for a session, and notifyOfPossibleUrls drains them, so each URL is
         * hinted once.
         */
        private Queue<String> urlQueue = new ArrayDeque<>();
        private CustomTabsClient mClient;
        private CustomTabsSession mSession;
        /**
         * Set on the first ensureSetup call even when binding is skipped, so binding is never
         * retried for this launcher.
         */
        private boolean mSetupStarted;
        /**
         * Records a warmup request made before the client connected, and the connection callback
         * honours it.
         */
        private boolean mPrepareClientWhenReady;
        /**
         * Guards warmup so it runs at most once per launcher.
         */
        private boolean mClientPrepared;

        public ExternalLauncher(Activity activity) {
            mActivity = activity;
            // Custom tabs are only used above API level 14.
            mHasChromeTabs = (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        }

        private void ensureSetup() {
            if (mSetupStarted) {
                return;
            }
            mSetupStarted = true;
            if (!mHasChromeTabs) {
                return;
            }
            // Looks for an installed package offering Custom Tabs. Null means none was found, and
            // the launcher then stays without a client.
            final String tabsPackage = CustomTabsClient.getPackageName(mActivity, null);
            if (tabsPackage == null) {
                return;
            }
            // Binding is asynchronous: the callback below runs later on connection, so mClient and
            // mSession stay null until then.
            CustomTabsClient.bindCustomTabsService(mActivity, tabsPackage, new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    mClient = client;
                    if (mClient != null) {
                        // Warms up only if prepareForLaunch ran earlier while the client was
                        // missing, and only once.
                        if (!mClientPrepared && mPrepareClientWhenReady) {
                            prepareClient();
                        }

                        // The session is created after warmup, and queued hints need it, so they
                        // are flushed only when it is non-null.
                        mSession = mClient.newSession(new CustomTabsCallback());

                        if (mSession != null) {
                            notifyOfPossibleUrls();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        }

        private void notifyOfPossibleUrls() {
            // Dereferences mSession, so callers check it first. Iterator removal empties the queue
            // as it goes. Example: a queue of [a, b] yields two mayLaunchUrl calls and ends empty.
            Iterator<String> iterator = urlQueue.iterator();
            while (iterator.hasNext()) {
                String nextUrl = iterator.next();
                mSession.mayLaunchUrl(Uri.parse(nextUrl), null, null);
                iterator.remove();
            }
        }

        public void addPossibleUrls(String... possibleUrls) {
            // Binding starts on the first call, so hints may arrive before any session exists.
            ensureSetup();

            for (String nextUrl : possibleUrls) {
                // Null entries are dropped. An all-null or empty argument list adds nothing and,
                // with an empty queue, triggers no warmup.
                if (nextUrl != null) {
                    urlQueue.add(nextUrl);
                }
            }

            // Any pending URL requests a warmup once, and prepareForLaunch defers it if the client
            // has not connected.
            if (urlQueue.size() > 0 && !mClientPrepared) {
                prepareForLaunch();
            }

            // Without a session the URLs stay queued for the connection callback to flush.
            if (mSession != null) {
                notifyOfPossibleUrls();
            }
        }

        /**
         * All three artist launchers share launchExternal and differ only in name.
         */
        public void launchArtistOfficialWebsite(String artistUrl) {
            launchExternal(artistUrl);
        }
        public void launchArtistMoreInfoWebsite(String artistUrl) {
            launchExternal(artistUrl);
        }
        public void launchArtistTwitterWebsite(String twitterAddress) {
            launchExternal(twitterAddress);
        }

        private void launchExternal(String url) {
            try {
                // trim strips surrounding whitespace before parsing, and url must be non-null
                // because trim is called on it.
                openExternal(url.trim());
            } catch (ActivityNotFoundException e) {
                // No installed app handles the URI: nothing opens.
                Timber.w(e, "No app opens %s", url);
            }
        }

        private void openExternal(String url) {
            // This path needs no bound client or session. launchUrl starts an ACTION_VIEW intent
            // carrying styling extras, which a browser without Custom Tabs support can still open.
            if (mHasChromeTabs) {

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(mActivity, R.color.eight_blue));
                // On entry the page slides up from the bottom while this activity zooms out, and
                // the exit reverses it.
                builder.setStartAnimations(mActivity, R.anim.slide_in_bottom, R.anim.zoom_out);
                builder.setExitAnimations(mActivity, R.anim.zoom_in, R.anim.slide_out_bottom);
                builder.setShowTitle(false);

                CustomTabsIntent intent = builder.build();
                intent.launchUrl(mActivity, Uri.parse(url));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Throws ActivityNotFoundException when no app handles the URI, which
                // launchExternal catches.
                mActivity.startActivity(intent);
            }
        }

        public static String getTwitterUrl(String rawTwitterLogin) {
            // A null login yields null. Otherwise whitespace is trimmed, so " dj " becomes the
            // base URL followed by dj, and an empty login gives the base URL alone.
            if (rawTwitterLogin != null) {
                final String login = rawTwitterLogin.trim();
                return "https://twitter.com/" + login;
            } else {
                return null;
            }
        }

        public void prepareForLaunch() {
            ensureSetup();
            // If the client is connected and not warmed, it warms now. If it is not connected, the
            // request is flagged for the callback. If it is already warmed, nothing happens. When
            // Custom Tabs are unavailable the flag stays set and no warmup ever occurs.
            if (mClient != null && !mClientPrepared) {
                prepareClient();
            } else if (mClient == null && !mClientPrepared) {
                mPrepareClientWhenReady = true;
            }
        }

        private void prepareClient() {
            // The flag is set before the call so neither path warms up twice, and warmup(0L)
            // passes no flags.
            mClientPrepared = true;
            mClient.warmup(0L);
        }
    }

}
