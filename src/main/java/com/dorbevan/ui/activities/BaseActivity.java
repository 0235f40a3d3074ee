/*
 * Shared base for the app's activities: onCreate tints the system bars, sets the task's recents
 * appearance and applies the stored keep-screen-on preference, and every setContentView override
 * rebinds the toolbar, title, switch and progress views from the new layout. onStart and onStop
 * start and stop push and analytics sessions, but only when the current user's tracking settings
 * are loaded. While resumed, the activity sends the launch intent if nobody is logged in, logs a
 * page view and is registered as a request listener and cast activity. Request failures become
 * retry or give-up dialogs or a logout, and each controller getter fetches its controller from the
 * application object on every call.
 */
package com.dorbevan.ui.activities;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.TextView;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.app.LogoutEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.application.modules.ActivityModule;
import com.dorbevan.commons.model.tooltips.TooltipButton;
import com.dorbevan.commons.ui.AnimatableIcon;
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
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.controllers.social.FacebookFriendsController;
import com.dorbevan.controllers.social.GooglePlusFriendsController;
import com.dorbevan.core.actions.RequestId;
import com.dorbevan.enums.FailureReason;
import com.dorbevan.framework.di.HasModule;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.manager.UserManager;
import com.dorbevan.model.ApplicationData;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;
import com.dorbevan.ui.dialogs.TooltipDialogFragment;
import com.dorbevan.ui.fragments.workers.FacebookHelperFragment;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.RequestStateListener;
import com.dorbevan.ui.listeners.TooltipDismissListener;
import com.dorbevan.ui.listeners.UserCancelRequestListener;
import com.dorbevan.util.Utils;
import com.dorbevan.util.ViewServer;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.kahuna.sdk.Kahuna;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sromku.simple.fb.SimpleFacebook;

/**
 * Subclasses must implement getPageName; it names the page in the page-view and logout events
 * logged here and in the background events logged by subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        UserCancelRequestListener, RequestStateListener, ActivityLauncher, CastController.CastActivity, HasModule<ActivityModule> {

    protected static final Object PLAYBACK_BLOCKER = new Object();

    /**
     * Reassigned on every onResume, so it is null until the first resume.
     */
    protected SimpleFacebook mSimpleFacebook;
    /**
     * Built from the application context in onCreate and used by onResume to attempt an automatic
     * login.
     */
    protected UserManager mUserManager;

    /**
     * Created on every API level, so configureRootViewPadding and getTintManager can use it after
     * onCreate even though tinting is only switched on for KitKat.
     */
    private SystemBarTintManager mTintManager;

    /**
     * These three views are looked up again on each setContentView and stay null when the layout
     * lacks their ids.
     */
    private AnimatableIcon mProgressIcon;
    private Switch mActionBarSwitch;
    private TextView mActionBarTextView;

    protected View mActionbar;

    /**
     * Kept so configureActionBar can reapply a title that was set before the layout holding the
     * title view was inflated.
     */
    private CharSequence mCurrentTitle;
    private PreferenceManager mPreferenceManager;
    private InterstitialAd mInterstitial;

    private final boolean shouldLogBackgroundEvent = true;
    private boolean mToolbarHidden;

    protected Toolbar mToolbar;

    public BaseActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTintManager = new SystemBarTintManager(this);

        // enable status bar tint
        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ) {
            // Only KitKat needs the tint manager: it resolves the theme's colorPrimaryDark into
            // typedValue.data and tints a view behind the status bar, while Lollipop and later
            // colour the bar directly below.
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme theme = getTheme();
            theme.resolveAttribute( R.attr.colorPrimaryDark, typedValue, true );
            mTintManager.setTintColor(typedValue.data);

            mTintManager.setStatusBarTintEnabled(true);

        }

        // Sets the label, icon and colour shown for this task in the recents screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int headerColor = ContextCompat.getColor(this, R.color.eight_blue);
            final Bitmap headerIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon);
            ActivityManager.TaskDescription taskDesc =
                    new ActivityManager.TaskDescription(getString(R.string.dorbevan),
                            headerIcon, headerColor);
            setTaskDescription(taskDesc);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.eight_blue));
            }

        }

        mPreferenceManager = new PreferenceManager(this);

        mUserManager = new UserManager(getApplicationContext());

        // Registration is paired with setFocusedWindow in onResume and removeWindow in onDestroy.
        if(Config.currentConfiguration.ENABLE_VIEWSERVER) {
            ViewServer.get(this).addWindow(this);
        }

        // Both branches set the flag explicitly, so the window follows whatever the stored
        // dim_screen_key preference holds at creation time.
        if(mPreferenceManager.getBooleanPreference(R.string.dim_screen_key)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Converts the profile controller's string targeting map into a Bundle for ad requests.
     */
    protected Bundle getBundleForAds() {
        return Utils.stringMapToBundle(getProfileController().getTargetingParams());
    }

    /**
     * Maps true to the visible animated state and false to hidden; needs a layout with
     * toolbarProgressIcon, because mProgressIcon is not null-checked.
     */
    @Override
    @SuppressWarnings({"RefusedBind", "deprecation"})
    public void setSupportProgressBarIndeterminateVisibility(boolean value) {
        mProgressIcon.setAnimationState(value ? AnimatableIcon.STATE_VISIBLE_ANIMATED : AnimatableIcon.STATE_HIDDEN);
    }

    /**
     * Each overload calls configureActionBar after super so that findViewById searches the newly
     * set hierarchy.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        configureActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        configureActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        configureActionBar();
    }

    private void configureActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        // The layout's own toolbar is optional; without one, whatever support action bar the theme
        // provides is still configured below.
        if ( mToolbar != null ) {
            setSupportActionBar(mToolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Custom views are shown and the built-in title hidden, because the title is drawn by
            // the R.id.title text view instead.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        mActionBarTextView = (TextView) findViewById(R.id.title);
        mActionBarSwitch = (Switch) findViewById(R.id.actionBarSwitch);
        mProgressIcon = (AnimatableIcon) findViewById(R.id.toolbarProgressIcon);
        mActionbar = findViewById(R.id.actionBar);

        // An empty remembered title leaves the layout's text untouched.
        if (mActionBarTextView != null && !TextUtils.isEmpty(mCurrentTitle)) {
            mActionBarTextView.setText(mCurrentTitle);
        }
    }

    /**
     * On KitKat and later, pads the root so content sits inside the system bars; the left inset is
     * always 0, and hasActionBar is passed so the top inset can include the action bar height. A
     * null root or an older API leaves padding unchanged.
     */
    protected void configureRootViewPadding(View root, boolean hasActionBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && root != null) {
            // account for padding on root layout
            final SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
            root.setPadding(
                    0,
                    config.getPixelInsetTop(hasActionBar),
                    config.getPixelInsetRight(),
                    config.getPixelInsetBottom());

        }
    }

    /**
     * Used as the page name in page-view, logout and background events.
     */
    public abstract String getPageName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Config.currentConfiguration.ENABLE_VIEWSERVER) {
            ViewServer.get(this).removeWindow(this);
        }
    }

    public Switch getActionBarSwitch() {
        return mActionBarSwitch;
    }

    /**
     * Needs a layout containing actionBarSwitch, because unlike hideSwitch this does not check for
     * null.
     */
    public void showSwitch() {
        mActionBarSwitch.setVisibility(View.VISIBLE);
    }

    public void hideSwitch() {
        if (mActionBarSwitch != null) {
            mActionBarSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * The title is stored even when no title view exists yet; an empty or null title clears the
     * text, and focus is then moved to the title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.mCurrentTitle = title;
        super.setTitle(title);
        if (mActionBarTextView != null) {
            if (!TextUtils.isEmpty(title)) {
                mActionBarTextView.setText(title);
            } else {
                mActionBarTextView.setText(null);
            }
            requestTitleFocus();
        }
    }

    /**
     * Positive ids are resolved to their string; 0 or a negative id falls back to the app name
     * string, so setTitle(0) shows R.string.dorbevan.
     */
    @Override
    public void setTitle(int titleId) {
        if (titleId > 0) {
            super.setTitle(titleId);
            this.setTitle(getString(titleId));
        } else {
            this.setTitle(getString(R.string.dorbevan));
        }

    }

    public void requestTitleFocus() {
        if (mActionBarTextView != null) {
            mActionBarTextView.requestFocus();
        }
    }

    /**
     * Returns early when the app data, the current user or its tracking settings are missing, so
     * no push or analytics session starts before the user is loaded.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ApplicationData appData = getDorbevanApp().getAppData();
        if(appData == null || appData.currentUser == null
                || appData.currentUser.tracking_settings == null) {
            return;
        }
        // Start push notification processing
        if(mPreferenceManager.getBooleanPreference(R.string.push_notification_pref_key)) {
            Kahuna.getInstance().start();
        }
        // Start flurry tracking
        if(appData.currentUser.tracking_settings.flurry_enabled) {
            getDorbevanApp().getTracker().startSession(this);
        }
    }


    /**
     * Uses the same guards as onStart, so a session is stopped only when the same conditions still
     * hold.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ApplicationData appData = getDorbevanApp().getAppData();
        if(appData == null || appData.currentUser == null
                || appData.currentUser.tracking_settings == null) {
            return;
        }
        // Stop push notification processing
        if(mPreferenceManager.getBooleanPreference(R.string.push_notification_pref_key)) {
            Kahuna.getInstance().stop();
        }
        // Stop flurry tracking
        if(appData.currentUser.tracking_settings.flurry_enabled) {
            getDorbevanApp().getTracker().endSession(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getDorbevanApp().onAppIsForeground();

        // When logged out, an automatic login is attempted and the launch intent is started unless
        // this is a login activity; login subclasses override isLoginActivity so the login flow is
        // not relaunched over itself.
        if(!getDorbevanApp().getAppData().loggedIn) {
            mUserManager.autoLogin();
            if(!isLoginActivity()) {
                startActivity(DorbevanIntentFactory.launchIntent(this));
            }
        }

        // Added here and removed in onPause, so request callbacks only reach the activity that is
        // in the foreground.
        getRequestsController().addListener(this);

        if(Config.currentConfiguration.ENABLE_VIEWSERVER) {
            ViewServer.get(this).setFocusedWindow(this);
        }

        mSimpleFacebook = SimpleFacebook.getInstance(this);

        // Logged on every resume, so returning to this activity from another counts as a new page
        // view.
        getPageViewEvent().log(getDorbevanApp());
        getCastController().registerCastActivity(this);
    }

    protected boolean isLoginActivity() {
        return false;
    }

    protected EventObject getPageViewEvent() {
        return new PageViewEvent(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        getRequestsController().removeListener(this);
        getCastController().unregisterCastActivity(null);
    }

    /**
     * Returns false when there is no active network as well as when the active one is not
     * connected.
     */
    protected boolean isNetworkUp() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Up hides the soft keyboard before finishing and plays a slide-from-left exit; other items
     * are left to the base class and subclasses.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                closeSoftKeyboard();
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out_300);
                break;
        }

        return false;
    }

    /**
     * Relaunches the app with a shutdown extra; the launched activity must read
     * "com.dorbevan.EXTRA_SHUTDOWN".
     */
    public void triggerShutDown() {
        // The tracker is shut down first, then the launch intent carries the shutdown extra and
        // this activity finishes.
        getDorbevanApp().getTracker().shutdownApp();
        Intent intent = DorbevanIntentFactory.launchIntent(BaseActivity.this);
        intent.putExtra("com.dorbevan.EXTRA_SHUTDOWN", true);
        startActivity(intent);
        finish();
    }

    public void performLogout() {

        // The logout event is logged first, while the page and user are still known; audio stops
        // before the session and preferences are cleared.
        new LogoutEvent(getPageName()).log(getDorbevanApp());

        getDorbevanApp().stopAnyAudio();

        new UserManager(getApplicationContext()).logout();

        // Wipes every stored preference, including the dim-screen and push keys this class reads.
        mPreferenceManager.clearAll();

        // Reset the Facebook authentication flow
        FacebookHelperFragment.resetFacebook();

        startActivity(DorbevanIntentFactory.launchIntent(this));
    }

    /**
     * Acts only when a focused view with a window token exists; any exception is printed and
     * swallowed, so closing the keyboard never crashes the caller.
     */
    public void closeSoftKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while finishing or destroyed, since fragment transactions on such an activity are
     * not allowed.
     */
    public void showSavingDialog() {
        if(!isInIllegalState()) {
            ProgressDialogFragment.getInstance().showProgressWithMessageId(getFragmentManager(), R.string.saving);
        }
    }

    public void dismissSavingDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onUserCancel() {
        dismissSavingDialog();
    }

    @Override
    public void onRequestFailure(RequestId id, FailureReason reason, long retryAfterMs) {
        // A positive retryAfterMs means a retry is pending, so a retrying dialog is shown, worded
        // as the server's fault only for server errors. Otherwise the request has been given up:
        // server error and unavailable show their dialogs, unauthorised or forbidden logs out, and
        // other reasons are ignored.
        if(retryAfterMs > 0) {
            // For example retryAfterMs 3000 with UNAVAILABLE shows the retrying dialog with
            // apiError false, while the same delay with SERVER_ERROR sets it true.
            boolean apiError = reason == FailureReason.SERVER_ERROR;
            getDorbevanApp().getNetworkErrorDialogHelper().showRetryingDialog(this, id, retryAfterMs, apiError);

        } else {
            if(reason == FailureReason.SERVER_ERROR) {
                getDorbevanApp().getNetworkErrorDialogHelper().showGaveUp500Dialog(this, id);
            } else if(reason == FailureReason.UNAVAILABLE) {
                getDorbevanApp().getNetworkErrorDialogHelper().showNetworkErrorGaveUpDialog(this, id);
            } else if((reason == FailureReason.UNAUTHORISED) || (reason == FailureReason.FORBIDDEN)) {
                performLogout();
            }

        }
    }

    /**
     * Posted to the UI thread so hideDialog touches views on the main thread whichever thread
     * delivers the callback.
     */
    @Override
    public void onRequestSuccess(RequestId id) {
        final BaseActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getDorbevanApp().getNetworkErrorDialogHelper().hideDialog();
            }
        });
    }

    public void dismissProgressDialog() {
        if (!isInIllegalState()) {
            ProgressDialogFragment.getInstance().dismissLoadingProgress(getFragmentManager());
        }
    }

    /**
     * isDestroyed exists only from API 17, so on older devices only isFinishing is checked.
     */
    protected boolean isInIllegalState() {
        if(isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The isRegularActivity flag is ignored; every intent is started the same way.
     */
    @Override
    public void startActivityWithIntent(Intent intent, Boolean isRegularActivity) {
        startActivity(intent);
    }

    /**
     * The tooltip controller decides whether the hook produces a tip; a dialog is shown only for a
     * non-null response with a non-empty message and tip_type "dialog", and other types are
     * ignored here.
     */
    public void processTooltip(final String hookName, boolean randomize, boolean now, final TooltipDismissListener tooltipDismissListener) {
        final TooltipsController.TooltipResponse response = getTooltipsController().track(hookName, randomize,now);

        if (response != null && !response.message.isEmpty() && response.tip_type.equals("dialog")) {
            final FragmentManager fm = getFragmentManager();
            // With no caller listener, dismissal marks the hook as shown and unblocks the
            // controller; a caller-supplied listener replaces this and must do so itself.
            TooltipDismissListener listener = tooltipDismissListener == null ? new TooltipDismissListener() {
                @Override
                public void onToolTipDismissed(TooltipButton clickedButton, String validation_hook) {
                    getTooltipsController().shown(response.hookName);
                    getTooltipsController().unblock();
                }
            } : tooltipDismissListener;

            final TooltipDialogFragment fragment = TooltipDialogFragment.newInstance(getPageName(), response, listener);
            getTooltipsController();
            // Posting to the main looper runs show on the main thread after the current work,
            // whichever thread called processTooltip.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fragment.show(fm, "tip");
                }
            });
        }
    }

    /**
     * Only results with a resolution start it; a SendIntentException is ignored and no error is
     * shown.
     */
    @Override
    public void onFailedConnection(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, -999);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    public SystemBarTintManager getTintManager() {
        return mTintManager;
    }


    /**
     * Each getter reads the controller from the application object on every call rather than
     * caching it in the activity.
     */
    @SuppressWarnings("ConstantConditions")
    protected AdsController getAdsController() {
        return getDorbevanApp().getAdsController();
    }

    @SuppressWarnings("ConstantConditions")
    protected FacebookFriendsController getFacebookFriendsController() {
        return getDorbevanApp().getFacebookFriendsController();
    }

    @SuppressWarnings("ConstantConditions")
    protected GooglePlusFriendsController getGooglePlusFriendsController() {
        return getDorbevanApp().getGooglePlusFriendsController();
    }

    @SuppressWarnings("ConstantConditions")
    protected SuggestedFriendsController getSuggestedFriendsController() {
        return getDorbevanApp().getSuggestedFriendsController();
    }

    protected CastController getCastController() {
        return getDorbevanApp().getCastController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected ExploreController getExploreController() {
        return getDorbevanApp().getExploreController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected FavoriteTracksController getFavoriteTracksController() {
        return getDorbevanApp().getFavoriteTracksController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected HomeController getHomeController() {
        return getDorbevanApp().getHomeController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected KahunaEventsController getKahunaEventsController() {
        return getDorbevanApp().getKahunaEventsController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected MixSetsController getMixSetsController() {
        return getDorbevanApp().getMixSetsController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected MixTracksController getMixTracksController() {
        return getDorbevanApp().getMixTracksController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected ProfileController getProfileController() {
        return getDorbevanApp().getProfileController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected RequestsController getRequestsController() {
        return getDorbevanApp().getRequestsController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected ReviewsController getReviewsController() {
        return getDorbevanApp().getReviewsController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected TooltipsController getTooltipsController() {
        return getDorbevanApp().getTooltipsController();
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    protected PlaybackUIController getPlaybackUIController() {
        return getDorbevanApp().getPlaybackUIController();
    }

    protected DorbevanApp getDorbevanApp() {
        // Assumes the application class is DorbevanApp.
        return (DorbevanApp) getApplication();
    }

    protected AppComponent getAppComponent() {
        return getDorbevanApp().getComponent();
    }

    /**
     * A new ActivityModule bound to this activity is created on each call.
     */
    @Override
    public ActivityModule getModule() {
        return new ActivityModule(this);
    }
}
