/*
 * Runs the splash screen and decides where the app opens. onCreate handles a shutdown request or a
 * duplicate launcher start, and may show a crash notice, before performAppStart runs.
 * performAppStart either reuses an already started session or checks the network, starts core
 * services and fetches remote settings. Settings results and deep link callbacks lead into
 * routeToActivity. routeToActivity picks the killswitch, the logged-in home (after trunk and home
 * feed both load), a deep link target, password update or onboarding. mIntent carries the chosen
 * destination into enterApp.
 */
package com.dorbevan.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextSwitcher;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.factory.KahunaUserCredentialsFactory;
import com.dorbevan.commons.model.ApplicationRemoteSettings;
import com.dorbevan.commons.model.HomeMobileResponse;
import com.dorbevan.commons.model.apiresponses.HomeFeedResponse;
import com.dorbevan.commons.ui.AnimatableIcon;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.core.actions.RequestId;
import com.dorbevan.enums.FailureReason;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.helpers.LaunchStateTracker;
import com.dorbevan.killswitch.KillswitchActivity;
import com.dorbevan.manager.DeviceManager;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.manager.UserManager;
import com.dorbevan.tracking.deeplinking.handler.DeepLinkHandler;
import com.dorbevan.tracking.deeplinking.handler.DeepLinkHandlerFactory;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.listeners.RequestStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.kahuna.sdk.Kahuna;

import io.branch.referral.Branch;

import timber.log.Timber;

public class LauncherActivity extends Activity implements RequestStateListener, DeepLinkHandler.Callback {

    /**
     * Request code for the password update screen; onActivityResult matches it to show the success
     * toast and open home.
     */
    public static final int UPDATE_PASSWORD_REQUEST_CODE = 0;

    private DorbevanApp mApp;

    /**
     * Destination that enterApp launches. A deep link sets it in onDeepLinkReady,
     * continueNormalRouteToActivity sets home, and goToLoginActivity sets an onboarding screen;
     * null makes enterApp fall back to home.
     */
    private Intent mIntent;

    /**
     * Drives the splash logo and status text through the launch stages; each step below reports
     * its stage to it.
     */
    private LaunchStateTracker mLaunchStateTracker;

    /**
     * True until the first pause; a later resume finishes this activity.
     */
    private boolean firstCreate;

    private Branch mBranch;

    /**
     * Set only by onDeepLinkReady, before routing, so routeToActivity keeps the deep link's
     * mIntent instead of the home intent.
     */
    private boolean isDeepLinking = false;

    private DeepLinkHandler deepLinkHandler;

    /**
     * Limits initCoreAppServices to one run per activity instance, even when the no-network retry
     * calls proceedWithStart again.
     */
    private boolean mCoreServicesStarted;

    /**
     * When true, proceedWithStart stops before fetching settings; initCoreAppServices sets it
     * false on both branches.
     */
    private boolean shouldWaitForGooglePlayServices;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String action = intent.getAction();
        // A shutdown request tears down the ad SDK and app state and finishes without showing the
        // splash.
        if (getIntent().hasExtra("com.dorbevan.EXTRA_SHUTDOWN")) {
            uninitAdMarvel();
            getDorbevanApp().shutDown();
            finish();
            return;
        }
        else if (!isTaskRoot()
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && action != null && action.equals(Intent.ACTION_MAIN)) {

            // A launcher start into a task that already has activities below this one: finishing
            // leaves the task's existing screens in front.
            finish();
            return;
        }

        setContentView(R.layout.splash_screen);

        mLaunchStateTracker = new LaunchStateTracker(
                this,
                (AnimatableIcon)findViewById(R.id.logo),
                (TextSwitcher)findViewById(R.id.textSwitcher));

        mBranch = Branch.getInstance(this.getApplicationContext());

        // When the handler is null, processDeepLinkOrGoToActivity routes directly instead of
        // waiting for a deep link callback.
        deepLinkHandler = DeepLinkHandlerFactory.createDeepLinkHandlerForIntent(this, intent, mBranch, this);

        initAdMarvel();
        firstCreate = true;

        // After a crash, start waits until the user acknowledges the dialog; it can't be
        // cancelled, so OK is the only way on.
        if (getDorbevanApp().didCrashOnLastLaunch()) {
            Timber.i("#################### APP CRASHED LAST TIME ####################");

            new MaterialDialog.Builder(this)
                    .positiveText(android.R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            performAppStart();
                        }
                    })
                    .title(R.string.dialog_crash_title)
                    .content(R.string.dialog_crash_body)
                    .cancelable(false)
                    .build()
                    .show();

            // The flag is cleared as soon as the dialog is shown, before the user taps OK.
            getDorbevanApp().setDidCrashOnLastLaunch(false);
        }
        else {
            performAppStart();
        }
    }

    private void initAdMarvel() {
        AdMarvelUtils.initialize(this, Config.currentConfiguration.AD_CONFIG.admarvel_publisher_ids);
    }

    private void uninitAdMarvel() {
        AdMarvelUtils.uninitialize(this);
    }

    private void performAppStart() {
        // appStarted lives in the shared app data, so a relaunch while the process is alive skips
        // the network check and settings fetch, reuses the loaded settings and only checks the
        // killswitch first.
        if (getDorbevanApp().getAppData().appStarted) {
            if (shouldActivateKillswitch()) {
                killswitchEngage();
            }
            else {
                processDeepLinkOrGoToActivity();
            }
        }
        else {
            proceedWithStart();
        }
    }

    private void processDeepLinkOrGoToActivity() {
        // With a handler, routing resumes in onDeepLinkReady or onDeepLinkError.
        if(deepLinkHandler != null){
            deepLinkHandler.process();
        }else{
            this.routeToActivity();
        }
    }

    private void initCoreAppServices() {
        // Sets up the app-wide helpers the rest of launch uses; onRequestFailure later reads the
        // NetworkErrorDialogHelper set here.
        getDorbevanApp().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
        getDorbevanApp().setDeviceManager(new DeviceManager(getApplicationContext()));
        getDorbevanApp().initTracker();
        (new UserManager(this)).autoLogin();

        int playServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // An unavailable Play Services result is only logged; start continues either way.
        if (playServicesCheck != ConnectionResult.SUCCESS) {
            this.shouldWaitForGooglePlayServices = false;

            Timber.e("There seems to be a problem with Google Play Services in this device, ignoring Google Play for now… (may cause troubles later with G+ sign in)");
        }
        else {
            this.shouldWaitForGooglePlayServices = false;
        }

        mCoreServicesStarted = true;
    }

    private void proceedWithStart() {
        mLaunchStateTracker.proceedWithStart();

        if (this.isNetworkAvailable()) {
            // appStarted is set only once the network is confirmed, so a cancelled offline start
            // leaves the next launch on the full path.
            getDorbevanApp().getAppData().appStarted = true;

            if (!mCoreServicesStarted) {
                initCoreAppServices();
            }

            if (!this.shouldWaitForGooglePlayServices) {
                this.fetchSettingsAndContinue();
            }
        }
        else {
            mLaunchStateTracker.showingNoNetworkDialog();

            // Retry re-runs this method from the top and checks the network again; Cancel finishes
            // the activity, and the dialog can't be dismissed any other way.
            new MaterialDialog.Builder(this)
                    .positiveText(R.string.retry)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            finish();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            proceedWithStart();
                        }
                    })
                    .title(R.string.internet_fail)
                    .content(R.string.network_error_message)
                    .cancelable(false)
                    .build()
                    .show();
        }
    }

    private void fetchSettingsAndContinue() {
        mLaunchStateTracker.fetchingSettings();

        // Each outcome of the settings fetch that leads on goes to processDeepLinkOrGoToActivity,
        // with or without settings.
        getDorbevanApp().fetchApplicationSettings(new E8Callback<ApplicationRemoteSettings>() {
            @Override
            public boolean hardFailure(int statusCode) {
                // Routing continues without newly fetched remote settings.
                mLaunchStateTracker.errorFetchingSettings();

                // we have no settings
                processDeepLinkOrGoToActivity();
                return true;
            }

            @Override
            public boolean softFailure(ApplicationRemoteSettings data, int statusCode) {
                // A soft failure is handled exactly like a hard one, and the partial data is
                // ignored.
                hardFailure(statusCode); // same thing

                return true;
            }

            @Override
            public void success(ApplicationRemoteSettings response, int statusCode) {
                // A null body or a non-OK status reaches no routing call from this callback.
                if (response != null && HttpHelper.isOkCode(statusCode)) {
                    mLaunchStateTracker.settingsFetched();

                    // Settings are stored before routing because shouldActivateKillswitch and
                    // goToLoginActivity read them from the app data.
                    getDorbevanApp().getAppData().setApplicationRemoteSettings(response);
                    getDorbevanApp().getTracker().updatedAppSettings();

                    getDorbevanApp().updateFacebookPermissions(response);

                    processDeepLinkOrGoToActivity();
                }
            }
        });


    }

    private boolean shouldActivateKillswitch() {
        // Reads mApp directly; onCreate has already filled it through getDorbevanApp. True only
        // when the settings carry a non-empty killswitch URL.
        return  mApp.getAppData() != null
                && mApp.getAppData().getApplicationRemoteSettings() != null
                && !TextUtils.isEmpty(mApp.getAppData().getApplicationRemoteSettings().getAppKillswitchUrl());
    }

    private void routeToActivity() {
        // The first-launch event is tracked once, and the preference stays true afterwards.
        if (! (new PreferenceManager(this)).getBooleanPreference(R.string.first_launch_key)) {
            getDorbevanApp().getTracker().launchAppFirstTime();
            (new PreferenceManager(this)).setPreference(R.string.first_launch_key, true);
        }

        // killswitch
        if (shouldActivateKillswitch()) {
            killswitchEngage();
        }
        else if (getDorbevanApp().getAppData().loggedIn) {
            // push notifications for logged in only
            getDorbevanApp().fetchPushNotificationSettings();

            // kahuna sign in
            try {
                // Any exception from the Kahuna login is swallowed so routing continues.
                Kahuna.getInstance().login(KahunaUserCredentialsFactory.create(getDorbevanApp().getAppData().currentUser));
            }
            catch (Exception e) {}

            Timber.i("We're logged in");

            // successfullyAutoLoggedIn is a nullable Boolean; null counts as a manual login for
            // tracking.
            if (getDorbevanApp().getAppData().successfullyAutoLoggedIn != null && getDorbevanApp().getAppData().successfullyAutoLoggedIn) {
                getDorbevanApp().getTracker().autoLoggedIn();
            }
            else {
                getDorbevanApp().getTracker().userLogin();
            }

            // A deep link has already put its target in mIntent; otherwise home is chosen, opening
            // with the drawer extra set.
            if (!isDeepLinking) {
                continueNormalRouteToActivity();
            }

            // Trunk and home feed are requested together. Each success callback calls
            // onHomeDataRetrieved, which enters the app once the HomeController holds both.
            mLaunchStateTracker.fetchingHomeData();

            // Fetch Trunk
            getDorbevanApp().getHomeController().fetchTrunk(new E8Callback<HomeMobileResponse>() {
                @Override
                public void success(HomeMobileResponse response, int statusCode) {
                    mLaunchStateTracker.homeDataReceived();

                    onHomeDataRetrieved();
                }
            });

            // Fetch Home Feed
            getDorbevanApp().getHomeController().fetchHomeFeed(new E8Callback<HomeFeedResponse>() {
                @Override
                public void success(HomeFeedResponse response, int statusCode) {
                    mLaunchStateTracker.homeDataReceived();

                    onHomeDataRetrieved();
                }
            });
        }
        else {
            // Logged-out users go straight to a mix deep link's target, an update-password link
            // opens that screen for a result, and everything else goes to onboarding.
            if (isDeepLinking && deepLinkHandler != null && deepLinkHandler.isMixDeepLink() && mIntent != null) {
                enterApp();
            } else if (deepLinkHandler != null && deepLinkHandler.isUpdatePasswordDeepLink()) {
                mLaunchStateTracker.updatingPassword();
                // The token comes from the current intent's data, which onNewIntent may have
                // replaced.
                this.startActivityForResult(
                        DorbevanIntentFactory.updatePassword(this, getIntent().getData().getQueryParameter("user_token")),
                        UPDATE_PASSWORD_REQUEST_CODE);
            } else {
                goToLoginActivity();
            }
        }
    }

    private void killswitchEngage() {
        // Both callers check shouldActivateKillswitch first, so settings are non-null here.
        ApplicationRemoteSettings settings = mApp.getAppData().getApplicationRemoteSettings();

        Intent intent = new Intent(this, KillswitchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The URL comes from remote settings, and the title is passed empty.
        intent.putExtra("url", settings.getAppKillswitchUrl());
        intent.putExtra("com.dorbevan.EXTRA_TITLE", "");

        startActivity(intent);
        finish(); // LauncherActivity must be destroyed
    }

    private void onHomeDataRetrieved() {
        HomeController hc = mApp.getHomeController();

        // An earlier call with trunk or home feed still missing does nothing.
        if (hc.getTrunk() != null &&
                hc.getHomeFeed() != null) {

            enterApp();
        }
    }

    protected void enterApp() {
        // This activity isn't finished here; onResume finishes it when it comes back after a
        // pause.
        mLaunchStateTracker.finish();
        if (mIntent != null) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);

            overridePendingTransition(R.anim.fade_in_500, R.anim.fade_out_500);
        }
        else {
            Timber.e("LauncherActivity: onRequestSuccess(GET_HOME_MOBILE) -> mIntent is null, launching HomeIntent.");

            mIntent = DorbevanIntentFactory.homeIntent(this);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mIntent);

            overridePendingTransition(R.anim.fade_in_500, R.anim.fade_out_500);
        }
    }

    private void goToLoginActivity() {

        if( (getDorbevanApp().getAppData() != null && getDorbevanApp().getAppData().getApplicationRemoteSettings() != null) ){
            int percentAbTestUser = getDorbevanApp().getAppData().getApplicationRemoteSettings().rich_onboarding_experiment_pick3_percent;

            // Math.round over [0, 100) gives 0..100, so after adding 1 the draw is 1..101. With a
            // setting of 30, draws 1 to 30 get the new onboarding.
            long randomNumberFromZeroToHundred = Math.round(Math.random() * 100);
            randomNumberFromZeroToHundred += 1;

            if(randomNumberFromZeroToHundred <= percentAbTestUser){
                //Go to new onboarding screen
                mIntent = DorbevanIntentFactory.loginOnboardingIntent(this);
            }
        }

        // An mIntent left from a deep link is kept here; the old onboarding is used only when
        // nothing else was chosen.
        if (mIntent == null) {
            mIntent = DorbevanIntentFactory.oldOnboardingIntent(this);
        }

        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.enterApp();
    }

    private void continueNormalRouteToActivity() {
        // Home opens with the drawer-select extra set.
        mIntent = DorbevanIntentFactory.homeIntent(this);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("com.dorbevan.EXTRA_SELECT_DRAWER", true);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Kahuna is started here and stopped in onStop, matching the visible lifetime.
        Kahuna.getInstance().start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Request failures reach this activity only while it is resumed; onPause removes the
        // listener.
        getDorbevanApp().getRequestsController().addListener(this);

        // Any resume after the first pause, such as returning from the screen it launched, closes
        // the splash.
        if (!firstCreate) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        firstCreate = false;
        getDorbevanApp().getRequestsController().removeListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Kahuna.getInstance().stop();
        // The Branch session is closed on each stop.
        mBranch.closeSession();
    }
    
    @Override
    public void onRequestSuccess(RequestId id) {
    }

    @Override
    public void onRequestFailure(RequestId id, FailureReason reason, long retryAfterMs) {
        // A scheduled retry comes first, with a flag for server errors. Without a retry, server
        // errors and unavailability each get a gave-up dialog, and other reasons show nothing.
        if (retryAfterMs > 0) {
            getDorbevanApp().getNetworkErrorDialogHelper().showRetryingDialog(this, id, retryAfterMs, reason == FailureReason.SERVER_ERROR);
        }
        else if (reason == FailureReason.SERVER_ERROR) {
            getDorbevanApp().getNetworkErrorDialogHelper().showGaveUp500Dialog(this, id);
        }
        else if (reason == FailureReason.UNAVAILABLE) {
            getDorbevanApp().getNetworkErrorDialogHelper().showNetworkErrorGaveUpDialog(this, id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful password update is handled; any other result leaves the splash as it
        // is.
        if (requestCode == UPDATE_PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, getResources().getString(R.string.update_password_succeed), Toast.LENGTH_LONG).show();

            Intent i = DorbevanIntentFactory.homeIntent(this);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mLaunchStateTracker.finish();
            startActivity(i);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Later getIntent() calls see the new intent; deepLinkHandler, built in onCreate from the
        // first intent, is not rebuilt.
        this.setIntent(intent);
    }

    private DorbevanApp getDorbevanApp() {
        // The application object is fetched once and cached in mApp.
        if (mApp == null) {
            mApp = (DorbevanApp)getApplication();
        }

        return mApp;
    }

    @Override
    public void onDeepLinkReady(IntentFactory intentFactory) {
        // The deep link target and flag are set before routing, so routeToActivity uses this
        // intent.
        mIntent = intentFactory.createIntent(this);
        isDeepLinking = true;
        this.routeToActivity();
    }

    @Override
    public void onDeepLinkError() {
        // isDeepLinking stays false, so a logged-in user gets the home intent.
        this.routeToActivity();
    }
}
