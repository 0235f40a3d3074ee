/*
 * Sets up the process when Android creates the application, then serves as the shared entry point
 * for app-wide objects. onCreate runs in a fixed order: it stores the static instance, plants
 * logging, installs the crash handler, builds the Dagger component (which injects this class's
 * fields), wires MemoryBoss into trim callbacks and Fresco, and then starts experiments. Each
 * controller is built lazily, kept in a field and reused. Code that only needs to act on an
 * existing controller (stopAnyAudio, notifyMusicService, clearAppData) checks the field for null
 * instead of calling the getter. Remote settings and notification preferences are fetched through
 * DorbevanApi, and the results are written into ApplicationData or preferences. Foreground,
 * background and shutdown notices reach MusicService as startService intents.
 */
package com.dorbevan.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorbevan.Config;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.EventTracker;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.components.DaggerAppComponent;
import com.dorbevan.application.modules.ApiModule;
import com.dorbevan.application.modules.AppModule;
import com.dorbevan.commons.model.ApplicationRemoteSettings;
import com.dorbevan.commons.model.NotificationPreferences;
import com.dorbevan.commons.model.NotificationPreferencesResponse;
import com.dorbevan.controllers.CastController;
import com.dorbevan.controllers.ExploreController;
import com.dorbevan.controllers.FavoriteTracksController;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.KahunaEventsController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.MixTracksController;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.controllers.RequestsController;
import com.dorbevan.controllers.ReviewsController;
import com.dorbevan.controllers.SuggestedFriendsController;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.controllers.ads.AdsController;
import com.dorbevan.controllers.cache.MemoryBoss;
import com.dorbevan.controllers.music.MusicService;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.controllers.music.ServiceConstants;
import com.dorbevan.controllers.social.FacebookFriendsController;
import com.dorbevan.controllers.social.GooglePlusFriendsController;
import com.dorbevan.core.NetworkStateReceiver;
import com.dorbevan.error.DorbevanUncaughtExceptionHandler;
import com.dorbevan.framework.experiment.Experiments;
import com.dorbevan.manager.DeviceManager;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.manager.VersionManager;
import com.dorbevan.model.ApplicationData;
import com.dorbevan.tracking.Tracker;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The application: builds the Dagger graph, holds the session state (ApplicationData) and hands
 * out one instance of each controller, created on first use.
 */
public class DorbevanApp extends Application {

    /**
     * Boolean key in the default SharedPreferences. It is read by didCrashOnLastLaunch and written
     * by setDidCrashOnLastLaunch, and it reads as false until first written.
     */
    private static final String KEY_DID_CRASH_ON_LAST_LAUNCH = "did_crash_on_last_launch";

    /**
     * Assigned at the start of onCreate, so getInstance returns null to anything that runs before
     * then.
     */
    private static DorbevanApp sInstance;

    /**
     * These three are filled by mComponent.inject(this) in getComponent. They stay null until that
     * first call, which onCreate makes before any other setup.
     */
    @Inject EventTracker eventsTracker;
    @Inject ApplicationData applicationData;
    @Inject VersionManager versionManager;

    /**
     * Built once by getComponent; every later call returns this same graph.
     */
    private AppComponent mComponent;
    /**
     * Created on demand by getTracker. initTracker overwrites it with a fresh Tracker whenever it
     * is called.
     */
    private Tracker mTracker;
    /**
     * Only written by setNetworkErrorDialogHelper, so the getter returns null until someone sets
     * it.
     */
    private NetworkErrorDialogHelper mNetworkErrorDialogHelper;
    private DeviceManager mDeviceManager;
    /**
     * Created and registered only by getNetworkStateReceiver.
     */
    private NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Each controller field below is null until its getter first runs, then holds the single
     * instance that getter returns from then on.
     */
    private PlaybackUIController mPlaybackUIController;
    private MixSetsController mMixSetsController;
    private ProfileController mProfileController;
    private HomeController mHomeController;
    private RequestsController mRequestsController;
    private TooltipsController mTooltipsController;
    private FavoriteTracksController mFavoriteTracksController;
    private AdsController mAdsController;
    private MixTracksController mMixTracksController;
    private FacebookFriendsController mFacebookFriendsController;
    private GooglePlusFriendsController mGooglePlusFriendsController;
    private KahunaEventsController mKahunaEventsController;
    private CastController mCastController;
    private ExploreController mExploreController;
    private ReviewsController mReviewsController;
    private SuggestedFriendsController mSuggestedFriendsController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance already returns this app to anything called during the
        // rest of onCreate.
        sInstance = this;

        // The debug tree is planted only when the current configuration enables logging. Otherwise
        // no tree is planted and Timber calls produce no output.
        if (Config.currentConfiguration.LOGGING) {
            Timber.plant(new Timber.DebugTree());
        }

        // Takes the handler installed so far, so crashes are still handed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new DorbevanUncaughtExceptionHandler(this));

        // Called only for its side effect. It builds the graph and injects eventsTracker,
        // applicationData and versionManager before anything else in onCreate can need them.
        getComponent();

        // One MemoryBoss serves both the trim callbacks and Fresco's trimmable registry.
        MemoryBoss memoryBoss = new MemoryBoss(this);
        registerComponentCallbacks(memoryBoss);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryTrimmableRegistry(memoryBoss)
                .build());

        // Runs last, after the component and the image pipeline are ready.
        Experiments.initialize(this);
    }

    /**
     * The running application, set when it is created.
     */
    public static DorbevanApp getInstance() {
        return sInstance;
    }

    /**
     * Built on first call; the same call injects this application's fields.
     */
    public AppComponent getComponent() {
        // The null check means the graph is built and the fields are injected only once, however
        // many callers ask.
        if (mComponent == null) {
            mComponent = DaggerAppComponent.builder()
                    .appModule(new AppModule(this))
                    .apiModule(new ApiModule())
                    .build();
            // Without this step getAppData, getEventTracker and getVersionManager would return
            // null.
            mComponent.inject(this);
        }
        return mComponent;
    }

    public ApplicationData getAppData() {
        return applicationData;
    }

    public EventTracker getEventTracker() {
        return eventsTracker;
    }

    public VersionManager getVersionManager() {
        return versionManager;
    }

    /**
     * Always creates a new Tracker, discarding any earlier one. getTracker calls this only while
     * the field is null.
     */
    public void initTracker() {
        mTracker = new Tracker(this);
    }

    public Tracker getTracker() {
        if (mTracker == null) {
            initTracker();
        }
        return mTracker;
    }

    // region Controllers

    public PlaybackUIController getPlaybackUIController() {
        // The same lazy pattern repeats for every controller below. RequestsController and
        // KahunaEventsController are built without the app, all others receive it.
        if (mPlaybackUIController == null) {
            mPlaybackUIController = new PlaybackUIController(this);
        }
        return mPlaybackUIController;
    }

    public MixSetsController getMixSetsController() {
        if (mMixSetsController == null) {
            mMixSetsController = new MixSetsController(this);
        }
        return mMixSetsController;
    }

    public ProfileController getProfileController() {
        if (mProfileController == null) {
            mProfileController = new ProfileController(this);
        }
        return mProfileController;
    }

    public HomeController getHomeController() {
        if (mHomeController == null) {
            mHomeController = new HomeController(this);
        }
        return mHomeController;
    }

    public RequestsController getRequestsController() {
        if (mRequestsController == null) {
            mRequestsController = new RequestsController();
        }
        return mRequestsController;
    }

    public TooltipsController getTooltipsController() {
        if (mTooltipsController == null) {
            mTooltipsController = new TooltipsController(this);
        }
        return mTooltipsController;
    }

    public FavoriteTracksController getFavoriteTracksController() {
        if (mFavoriteTracksController == null) {
            mFavoriteTracksController = new FavoriteTracksController(this);
        }
        return mFavoriteTracksController;
    }

    public AdsController getAdsController() {
        if (mAdsController == null) {
            mAdsController = new AdsController(this);
        }
        return mAdsController;
    }

    public MixTracksController getMixTracksController() {
        if (mMixTracksController == null) {
            mMixTracksController = new MixTracksController(this);
        }
        return mMixTracksController;
    }

    public FacebookFriendsController getFacebookFriendsController() {
        if (mFacebookFriendsController == null) {
            mFacebookFriendsController = new FacebookFriendsController(this);
        }
        return mFacebookFriendsController;
    }

    public GooglePlusFriendsController getGooglePlusFriendsController() {
        if (mGooglePlusFriendsController == null) {
            mGooglePlusFriendsController = new GooglePlusFriendsController(this);
        }
        return mGooglePlusFriendsController;
    }

    public KahunaEventsController getKahunaEventsController() {
        if (mKahunaEventsController == null) {
            mKahunaEventsController = new KahunaEventsController();
        }
        return mKahunaEventsController;
    }

    public CastController getCastController() {
        if (mCastController == null) {
            mCastController = new CastController(this);
        }
        return mCastController;
    }

    public ExploreController getExploreController() {
        if (mExploreController == null) {
            mExploreController = new ExploreController(this);
        }
        return mExploreController;
    }

    public ReviewsController getReviewsController() {
        if (mReviewsController == null) {
            mReviewsController = new ReviewsController(this);
        }
        return mReviewsController;
    }

    public SuggestedFriendsController getSuggestedFriendsController() {
        if (mSuggestedFriendsController == null) {
            mSuggestedFriendsController = new SuggestedFriendsController(this);
        }
        return mSuggestedFriendsController;
    }

    // endregion

    public NetworkErrorDialogHelper getNetworkErrorDialogHelper() {
        // Null until setNetworkErrorDialogHelper has been called.
        return mNetworkErrorDialogHelper;
    }

    public void setNetworkErrorDialogHelper(NetworkErrorDialogHelper networkErrorDialogHelper) {
        mNetworkErrorDialogHelper = networkErrorDialogHelper;
    }

    public void setDeviceManager(DeviceManager deviceManager) {
        mDeviceManager = deviceManager;
    }

    /**
     * Created and registered for connectivity broadcasts on first call.
     */
    public NetworkStateReceiver getNetworkStateReceiver() {
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new NetworkStateReceiver(this);
            // The null check limits registration to the first call; later calls return the
            // receiver that is already registered.
            mNetworkStateReceiver.register();
        }
        return mNetworkStateReceiver;
    }

    // region Remote settings

    public void fetchApplicationSettings(E8Callback<ApplicationRemoteSettings> callback) {
        // Builds a new DorbevanApi for each call. The outcome arrives only through the callback.
        new DorbevanApi(this).applicationSettings(callback);
    }

    /**
     * Fetches the settings and stores them, as the launcher does with its own callback.
     */
    public void fetchApplicationSettings() {
        fetchApplicationSettings(new E8Callback<ApplicationRemoteSettings>() {
            @Override
            public void success(ApplicationRemoteSettings response, int statusCode) {
                // Settings are stored only when the body is non-null and the status is OK;
                // otherwise the earlier settings stay. When they are stored, the order is data
                // first, then the tracker notice, then Facebook, so the tracker reads the new
                // settings.
                if (response != null && HttpHelper.isOkCode(statusCode)) {
                    getAppData().setApplicationRemoteSettings(response);
                    getTracker().updatedAppSettings();
                    updateFacebookPermissions(response);
                }
            }
        });
    }

    /**
     * Stores the current user's notification choices under the keys the push settings screen
     * reads.
     */
    public void fetchPushNotificationSettings() {
        // Needs a logged-in user, because getAppData().currentUser is dereferenced at call time,
        // before the request is sent.
        new DorbevanApi(this).notificationSettings(getAppData().currentUser.id,
                new E8Callback<NotificationPreferencesResponse>() {
                    @Override
                    public void success(NotificationPreferencesResponse response, int statusCode) {
                        // A null body, a non-OK status or a missing preferences object each leave
                        // the stored preferences untouched.
                        if (response == null || !HttpHelper.isOkCode(statusCode)
                                || response.notification_preferences == null) {
                            return;
                        }
                        NotificationPreferences preferences = response.notification_preferences;
                        // A new PreferenceManager is built for each response rather than kept in a
                        // field.
                        PreferenceManager preferenceManager = new PreferenceManager(DorbevanApp.this);
                        preferenceManager.setPreference(PreferenceManager.PUSH_NOTIFICATIONS_FOLLOWS, preferences.push_follower_notifications);
                        preferenceManager.setPreference(PreferenceManager.PUSH_NOTIFICATIONS_LIKES, preferences.push_like_notifications);
                        // Review notifications are stored under the comments key.
                        preferenceManager.setPreference(PreferenceManager.PUSH_NOTIFICATIONS_COMMENTS, preferences.push_review_notifications);
                        preferenceManager.setPreference(PreferenceManager.PUSH_NOTIFICATIONS_MENTIONS, preferences.push_mention_notification);
                    }
                });
    }

    /**
     * Sets the read permissions the server names (Graph API names such as "email"); names with no
     * matching Permission are skipped. Without a list from the server the configuration stays.
     */
    public void updateFacebookPermissions(ApplicationRemoteSettings settings) {
        // Only a null list keeps the existing configuration. An empty list goes on and installs a
        // configuration with zero permissions.
        if (settings.facebook_read_permissions == null) {
            return;
        }
        List<Permission> permissions = new ArrayList<>();
        // Each server name is compared with the value of every Permission. A match adds that
        // Permission, an unknown name adds nothing, and a name repeated by the server is added
        // twice. For example, three names with one unknown give two permissions.
        for (String name : settings.facebook_read_permissions) {
            for (Permission permission : Permission.values()) {
                if (permission.getValue().equals(name)) {
                    permissions.add(permission);
                }
            }
        }
        // Replaces the whole SimpleFacebook configuration. The app id comes from the current
        // configuration, and the namespace is fixed.
        SimpleFacebook.setConfiguration(new SimpleFacebookConfiguration.Builder()
                .setAppId(Config.currentConfiguration.FACEBOOK_API_KEY)
                .setNamespace("com.dorbevan")
                .setPermissions(permissions.toArray(new Permission[permissions.size()]))
                .build());
    }

    // endregion

    // region Crash flag

    public boolean didCrashOnLastLaunch() {
        // Reads false when the flag has never been written.
        return getCrashPreferences().getBoolean(KEY_DID_CRASH_ON_LAST_LAUNCH, false);
    }

    /**
     * Written with commit, because the crash handler calls this just before the process dies.
     */
    public void setDidCrashOnLastLaunch(boolean didCrash) {
        getCrashPreferences().edit().putBoolean(KEY_DID_CRASH_ON_LAST_LAUNCH, didCrash).commit();
    }

    private SharedPreferences getCrashPreferences() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(this);
    }

    // endregion

    // region App state

    /**
     * Stops whatever plays and the music service, for the launcher's shutdown request.
     */
    public void shutDown() {
        // Playback is stopped first, then ACTION_SHUTDOWN is sent. Because the action goes through
        // startService, it is delivered even if the service was not running.
        stopAnyAudio();
        sendMusicServiceAction(ServiceConstants.ACTION_SHUTDOWN);
    }

    /**
     * Stops playback, if a playback controller was ever created.
     */
    public void stopAnyAudio() {
        // Checks the field instead of calling the getter, so stopping audio never creates a
        // controller just to stop it.
        if (mPlaybackUIController != null) {
            mPlaybackUIController.killPlaybackManager();
        }
    }

    /**
     * Called on every activity resume. The ForegroundEvent itself is logged by the EventTracker
     * with the next page view.
     */
    public void onAppIsForeground() {
        // Unlike onAppIsBackground, this method logs no event itself.
        notifyMusicService(ServiceConstants.ACTION_GOING_FOREGROUND);
    }

    /**
     * Called when the UI is hidden.
     */
    public void onAppIsBackground() {
        // The background event is logged every time, while the service notice depends on the
        // playback state.
        getEventTracker().logBackground();
        notifyMusicService(ServiceConstants.ACTION_GOING_BACKGROUND);
    }

    /**
     * The foreground/background notices only matter to a service that has something playing, so
     * they never start the service on their own.
     */
    private void notifyMusicService(String action) {
        // Both conditions are needed: a controller must exist and it must be showing controls.
        // Otherwise nothing is sent, and a stopped service stays stopped.
        if (mPlaybackUIController != null && mPlaybackUIController.shouldShowControls()) {
            sendMusicServiceAction(action);
        }
    }

    private void sendMusicServiceAction(String action) {
        // An explicit intent for MusicService carrying the action. startService creates the
        // service if needed and hands it this intent.
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Drops the user-specific data the controllers keep, after logout has reset the user.
     */
    public void clearAppData() {
        // Only controllers that were already created are reset, and creating one here would only
        // build an empty instance. The other eight controllers, from playback to explore, are not
        // reset here.
        if (mHomeController != null) mHomeController.reset();
        if (mMixSetsController != null) mMixSetsController.reset();
        if (mFavoriteTracksController != null) mFavoriteTracksController.reset();
        if (mProfileController != null) mProfileController.reset();
        if (mReviewsController != null) mReviewsController.reset();
        if (mSuggestedFriendsController != null) mSuggestedFriendsController.reset();
        if (mFacebookFriendsController != null) mFacebookFriendsController.reset();
        if (mGooglePlusFriendsController != null) mGooglePlusFriendsController.reset();
    }

    // endregion
}
