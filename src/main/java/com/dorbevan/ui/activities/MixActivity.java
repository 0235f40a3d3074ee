/*
 * Drives the screen for one mix: cover art, tags, DJ details, like/follow/favourite controls, a
 * player bar, comments, a banner ad and a sleep-timer prompt. The mix to show comes in on the
 * starting intent, is kept in the application's shared app data as the current mix, and commands
 * such as start mix or toggle play go to DorbevanService as intents. The service reports progress,
 * loading and errors back as broadcasts, which the inner ServiceReceiver turns into button,
 * progress bar and error panel updates. The receiver is registered in onResume and unregistered in
 * onPause, so the UI only follows the service while visible. Like and favourite actions may first
 * pass through a one-time sharing prompt, whose outcome comes back through the dialog and settings
 * listener callbacks.
 */
package com.dorbevan.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.FollowUserRequest;
import com.dorbevan.api.requests.LikeUnlikeMixRequest;
import com.dorbevan.api.requests.ToggleFavTrackRequest;
import com.dorbevan.helpers.SettingsHelper;
import com.dorbevan.manager.EventCountManager;
import com.dorbevan.manager.SetPlaybackManager;
import com.dorbevan.manager.TracklistManager;
import com.dorbevan.manager.UserManager;
import com.dorbevan.media.AudioController;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixResponse;
import com.dorbevan.model.Track;
import com.dorbevan.model.User;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.ui.activities.base.BaseActivityWithMenu;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;
import com.dorbevan.ui.dialogs.PublishSettingsDialog;
import com.dorbevan.ui.dialogs.SharingActivityDialog;
import com.dorbevan.ui.fragments.CommentsFragment;
import com.dorbevan.ui.fragments.TracklistingListFragment;
import com.dorbevan.ui.listeners.AlertDialogDismissListener;
import com.dorbevan.ui.listeners.NextMixClickListener;
import com.dorbevan.ui.listeners.SettingsListener;
import com.dorbevan.ui.listeners.SkipTrackClickListener;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.ImageUtil;
import com.dorbevan.util.Logger;
import com.facebook.Session;
import com.gdub.widget.FlowLayout;
import com.gdub.widget.ImageViewClickable;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

import java.text.NumberFormat;

/**
 * Reads and writes the current mix, player, user and login flag on the application object rather
 * than holding them itself, so these values are shared with the service and other screens and may
 * change between callbacks.
 */
public class MixActivity extends BaseActivityWithMenu implements
        AlertDialogDismissListener, SettingsListener {
    /**
     * Delay in milliseconds between deciding to offer the sleep timer and actually showing the
     * dialog, used by displaySleepyPopup.
     */
    private static final int TIME_BEFORE_SLEEPY_POPUP = 5000; // 5 seconds
    /**
     * Ends each key:value pair in the ad keyword string built by getMopubKeywords.
     */
    private static final String MOPUB_SEPARATOR = ";";

    private FlowLayout mixTagContainer;
    private ImageViewClickable mixImage;
    private ImageView mixImageLarge;
    private TextView mixName, mixDesc, mixDate, mixPlaysCount, mixLikesCount;

    private ImageButton trackFavButton, skipBtn;
    private Button followBtn;

    private View commentsButton, mDjButton;
    private View mixLikeButton;

    private ViewSwitcher playPauseBtn;
    private ViewSwitcher trackLoadingViewSwitcher;

    private ProgressDialog loadingDialog;
    private ProgressBar progressBar;
    private MoPubView adView;

    private Resources res;
    private View playBtn, pauseBtn;

    private TextView trackName, trackArtist, errorTextView;
    private LayoutInflater layoutInflater;
    private ViewGroup adContainer;
    private Handler feelingSleepyHandler;

    private FeelingSleepyRunnable feelingSleepyRunnable;
    private CommentsFragment commentsFragment;
    private Handler skipButtonHandler;
    private View mixImageContent;
    /**
     * When true, the next refreshView rebuilds the comments fragment and then clears this flag; it
     * is set again whenever a new mix starts or loads, or the tablet layout is re-inflated.
     */
    private boolean refreshComments = true;
    /**
     * Tracks whether the tablet cover-art overlay is visible; it is flipped by the fade listeners
     * at animation start, so a tap during a running fade-out already sees it as hidden and starts
     * a fade-in.
     */
    private boolean mixArtDetailsShowing = true;
    private Bitmap artPlaceholder;
    /**
     * Resource for the placeholder bitmap; both the cover-art load and artPlaceholder use it, so
     * changing it changes the image shown while art loads or fails.
     */
    private final int ART_PLACEHOLDER_ID = R.drawable.default_mix_max200;
    /**
     * Set by setMixInfo when one of the mix tags matches the localized sleep string, consumed and
     * cleared by showSleepTimerQuestion.
     */
    private boolean sleepTagPresent = false;

    private ServiceReceiver mServiceReceiver;

    private SkipTrackRunnable skipTrackRunnable;

    private NextMixClickListener onNextMixClickListener;

    /**
     * Remembers that a player error was reported, so onResume can show the error panel again even
     * if the playback state machine is not in its fail state.
     */
    private boolean playerErrorMustBeShown = false;
    /**
     * Which error text to use when the panel is re-shown: true selects the server-error message,
     * false the no-connection message.
     */
    private boolean playerErrorIs500 = false;
    private LinearLayout errorLayout;
    private LinearLayout playerLayout;
    private SkipTrackClickListener onSkipTrackClickListener;
    private Animation fadeIn;
    private Animation fadeOut;
    /**
     * In-memory copy of whether the sharing prompt should still be offered for the logged-in user;
     * initFirstTimeSharing loads it from shared preferences.
     */
    private boolean mFirstTimeSharing;
    /**
     * Records whether the last like/favourite tap was on the mix like button (true) or the track
     * favourite button (false), so onNegative and onSettingsChanged resume the right action after
     * the sharing prompt.
     */
    private boolean isMixLike;
    private SettingsHelper mSettingsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i("MixActivity->onCreate()");
        super.onCreate(savedInstanceState);
        // The settings helper is created before anything that uses it, because onStart and onStop
        // use its session callback and onSettingsChanged forwards to it.
        mSettingsHelper = new SettingsHelper(this);
        ((DorbevanApp) getApplication()).setContext(this);

        // On large screens in portrait the menu is hidden right after the layout is set;
        // onConfigurationChanged repeats the same check after re-inflating.
        setContentView(R.layout.mix_view);
        // On a large screen in portrait, hide the menu on page load
        if (largeScreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideMenu();
        }
        // Both the inflater and res must be set before initUniversalUI, which uses res for the
        // placeholder bitmap and setMixInfo inflates tag buttons.
        layoutInflater = LayoutInflater.from(getApplicationContext());
        res = getResources();

        mServiceReceiver = new ServiceReceiver();

        // The runnables and click listeners are created here, before initUniversalUI, because that
        // method attaches onNextMixClickListener and onSkipTrackClickListener to views; created
        // later, those views would get null listeners.
        feelingSleepyRunnable = new FeelingSleepyRunnable(this);

        skipTrackRunnable = new SkipTrackRunnable();
        onNextMixClickListener = new NextMixClickListener(this);
        onSkipTrackClickListener = new SkipTrackClickListener(this);

        // Loads the first-time sharing flag before any button can be tapped, since the like and
        // favourite handlers read it.
        initFirstTimeSharing();

        initUniversalUI();
        initAnimations();
        // Runs last so the views exist; without an EXTRA_MIX the activity finishes, and with
        // EXTRA_START_MIX playback starts immediately.
        handleIntent(getIntent());
    }

    /**
     * Makes sure the app-wide playback manager, audio controller and service exist before a mix is
     * started. An existing playback manager is re-pointed at this activity instead of being
     * replaced, and the audio controller is created and initialised only once, so calling this
     * repeatedly is harmless.
     */
    private void initSetPlayBackManager() {
        if (((DorbevanApp) getApplication()).getSetPlaybackManager() == null) {
            ((DorbevanApp) getApplication())
                    .setSetPlaybackManager(new SetPlaybackManager(this));
        } else {
            ((DorbevanApp) getApplication()).getSetPlaybackManager()
                    .setContext(this);
        }
        if (((DorbevanApp) getApplication()).getAudioController() == null) {
            ((DorbevanApp) getApplication())
                    .setAudioController(new AudioController());
            ((DorbevanApp) getApplication()).getAudioController().init();
        }
        // The service is only started here if it is not already running; startMix then sends its
        // own START_MIX intent regardless.
        if (!isMyServiceRunning()) {
            startService();
        }
    }

    /**
     * Sends the plain start action to DorbevanService; the play/pause handler also uses this when
     * the service's static started flag is false.
     */
    private void startService() {
        Intent i = new Intent(this, DorbevanService.class);
        i.setAction("com.dorbevan.service.DorbevanService.action.START_SERVICE");
        startService(i);
    }

    @Override
    protected void onResume() {
        Logger.i("MixActivity->OnResume()");
        super.onResume();

        // Reports the mix screen to the tracker only when both a tracker and a current mix exist,
        // using the mix id.
        if (((DorbevanApp) getApplication()).getTracker() != null
                && ((DorbevanApp) getApplication()).getAppData().currentMix != null)
            ((DorbevanApp) getApplication()).getTracker().onMixScreen(
                    ((DorbevanApp) getApplication()).getAppData().currentMix.id);
        /*
         * If the PlaybackStateMachine is in the fail state, only show the
         * error when audio is not actually playing.
         */
        if ((((DorbevanApp) getApplication()).getPlaybackStateMachine().isFail() && !((DorbevanApp) getApplication())
                .getPlaybackStateMachine().isPreloadingFail())
                || playerErrorMustBeShown == true) { // If
                                                        // in
                                                        // Fail
                                                        // State
            if (!((DorbevanApp) getApplication()).getAudioController()
                    .isAudioPlaying()) { // unless it really is fine
                // The error panel is restored only while no audio is playing, because a fail state
                // can be stale when playback has since recovered; a preloading failure alone does
                // not trigger it.
                this.showPlayerError(playerErrorIs500);
            }
        } else {
            // Any other case clears the panel and resets playerErrorMustBeShown, so an old error
            // does not survive a resume in a healthy state.
            hidePlayerError();
        }

        // Re-enables the DJ button, which its click handler disables to stop repeated taps while
        // the profile screen opens.
        if (mDjButton != null)
            mDjButton.setEnabled(true);

        // Resyncs controls from the audio controller because broadcasts sent while the activity
        // was paused were not received.
        updatePlayPauseButton();

        if (((DorbevanApp) getApplication()).getAppData().currentPlayer != null
                && ((DorbevanApp) getApplication()).getAppData().currentPlayer.track != null) {
            setTrackInfo(((DorbevanApp) getApplication()).getAppData().currentPlayer.track);
            setTrackDurationBar(((DorbevanApp) getApplication())
                    .getAudioController().getCurrentTrackDuration());
        }
        if (((DorbevanApp) getApplication()).getAudioController()
                .isAudioPlaying()) {
            enableSkip();
        }
        if (DorbevanApp.getInstance().getAppData() != null
                && DorbevanApp.getInstance().getAppData().currentMix != null) {
            updateMix();
        }
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it; the Handler makes onReceive run on the main thread. It must stay
        // paired with the unregisterReceiver call in onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
        }
        ((DorbevanApp) getApplication()).setContext(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook session only for a logged-in user with a connected
        // Facebook account; request code 0 and results without data are not forwarded.
        if (((DorbevanApp) getApplication()).getAppData().currentUser != null && ((DorbevanApp) getApplication())
            .getAppData().currentUser.connected_facebook_user != null && requestCode != 0) {
            if (data != null  && Session.getActiveSession() != null) {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i("MixActivity->OnConfigChanged()");
        super.onConfigurationChanged(newConfig);
        // Only large screens re-inflate the layout on rotation; on phones the existing views are
        // kept as they are.
        if (largeScreen) {
            /* Tablet */
            setContentView(R.layout.mix_view);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                hideMenu();
            }
            // Re-inflating creates new views, so every field and listener must be rebound before
            // any update method touches them.
            initUniversalUI();
            // Forces the comments fragment to be rebuilt for the new container and redraws mix
            // details and the player bar.
            if (((DorbevanApp) getApplication()).getAppData().currentMix != null) {
                refreshComments = true;
                updateMix();
                refreshView();
            }
            // Restores track name, artist and favourite state on the new views and reminds the
            // playback state machine of the current player.
            if (((DorbevanApp) getApplication()).getAppData().currentPlayer != null) {
                setTrackInfo(((DorbevanApp) getApplication()).getAppData().currentPlayer.track);
                ((DorbevanApp) getApplication()).getPlaybackStateMachine()
                        .setLastPlayer(((DorbevanApp) getApplication()).getAppData().currentPlayer);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * EXTRA_MIX is required: it replaces the app's current mix and is pushed to the playback state
     * machine. EXTRA_START_MIX is only checked for presence, so its value does not matter.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra("EXTRA_MIX")) {
            ((DorbevanApp) getApplication()).getAppData().currentMix =
                    (Mix) intent.getSerializableExtra("EXTRA_MIX");
            updatePlaybackStateMachineMix();
            if (intent.hasExtra("EXTRA_START_MIX")) {
                startMix();
            }
        } else {
            // Nothing to show without a mix
            finish();
        }
    }

    /**
     * Starts playback of the current mix by sending START_MIX with the mix as an extra to the
     * service, after making sure the playback manager, audio controller and service exist. The
     * state machine records START_MIX as the last service action, and comments are flagged for
     * reload.
     */
    private void startMix() {
        Logger.d("MixActivity: startMix()");
        if (((DorbevanApp) getApplication()).getAppData().currentMix == null) {
            Logger.e("MixActivity: current mix is null when trying to start a mix, finishing activity");
            finish();
        }
        // initSetPlayBackManager must run before the START_MIX intent so the service finds an
        // audio controller and playback manager in place.
        initSetPlayBackManager();

        Intent i = new Intent(this, DorbevanService.class);
        i.setAction("com.dorbevan.service.DorbevanService.action.START_MIX");
        i.putExtra("EXTRA_MIX",
                ((DorbevanApp) getApplication()).getAppData().currentMix);
        startService(i);
        ((DorbevanApp) getApplication()).getPlaybackStateMachine()
                .setLastServiceAction("com.dorbevan.service.DorbevanService.action.START_MIX");
        refreshComments = true;
    }

    /**
     * Copies the current mix into the playback state machine; skipped when either the state
     * machine or the app data is missing.
     */
    private void updatePlaybackStateMachineMix() {
        if (((DorbevanApp) getApplication()).getPlaybackStateMachine() != null && ((DorbevanApp) getApplication()).getAppData() != null) {
            ((DorbevanApp) getApplication()).getPlaybackStateMachine().setLastMix(
                    ((DorbevanApp) getApplication()).getAppData().currentMix);
        }
    }

    /**
     * Offers the sleep timer only when the mix carries the sleep tag, no alarm is set yet, and the
     * sleeper manager allows the popup.
     */
    private void showSleepTimerQuestion() {
        if (sleepTagPresent == true) {
            if (((DorbevanApp) getApplication()).getSleeperManager()
                    .getAlarmCalendar() == null
                    && ((DorbevanApp) getApplication()).getSleeperManager()
                            .canFeelingSleepyPopupBeShown()) {
                displaySleepyPopup();
            }
        }
        // Cleared on every call, so the prompt follows only the tags found by the most recent
        // setMixInfo.
        sleepTagPresent = false;
    }

    /**
     * The sleeper manager is told the popup was shown before the 5 second delay; if
     * stopHandlerCallbacks removes the pending runnable in that window, the dialog does not appear
     * but the manager has still recorded it.
     */
    private void displaySleepyPopup() {
        ((DorbevanApp) getApplication()).getSleeperManager()
                .feelingSleepyPopupHasBeenShown();

        // A fresh Handler per call; stopHandlerCallbacks removes the runnable only from the
        // handler stored last.
        feelingSleepyHandler = new Handler();
        /*
         * Waits 5 seconds before displaying the Sleepy Popup
         */
        feelingSleepyHandler.postDelayed(feelingSleepyRunnable,
                TIME_BEFORE_SLEEPY_POPUP);
    }

    /**
     * True only when a mix, a player with a track, and a ready audio controller are all present;
     * the play/pause handler uses this to choose between toggling playback and starting the mix
     * from scratch.
     */
    public boolean playbackStateIsOK() {
        return ((DorbevanApp) getApplication()).getAppData().currentMix != null
                && ((DorbevanApp) getApplication()).getAppData().currentPlayer != null
                && ((DorbevanApp) getApplication()).getAppData().currentPlayer.track != null
                && ((DorbevanApp) getApplication()).getAudioController() != null
                && ((DorbevanApp) getApplication()).getAudioController()
                        .isPlayerReady();
    }

    @Override
    public void onStart() {
        Logger.i("MixActivity->OnStart()");
        super.onStart();

        // Redraws mix details and the player bar on every start, since the current mix may have
        // changed while the activity was stopped.
        if (((DorbevanApp) getApplication()).getAppData().currentMix != null) {
            updateMix();
            refreshView();
        }

        try {
            // Exceptions from restoring the player here are caught and printed, so a failure does
            // not stop onStart.
            if (((DorbevanApp) getApplication()).getAppData().currentPlayer != null) {
                ((DorbevanApp) getApplication()).getPlaybackStateMachine()
                        .setLastPlayer(((DorbevanApp) getApplication()).getAppData().currentPlayer);

                setTrackInfo(((DorbevanApp) getApplication()).getAppData().currentPlayer.track);

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // Adds the settings helper's session callback for users with a connected Facebook
            // account; onStop removes the same callback under the same conditions.
            if (((DorbevanApp) getApplication()).getAppData().currentUser != null && ((DorbevanApp) getApplication())
                    .getAppData().currentUser.connected_facebook_user != null && Session.getActiveSession() != null) {
                Session.getActiveSession().addCallback(
                        mSettingsHelper.getSessionStatusCallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        Logger.i("MixActivity->OnPause()");
        super.onPause();
        // Pending sleepy popup and skip-button restore runnables are removed so they do not run
        // while the activity is in the background.
        stopHandlerCallbacks();
        // Must balance the registration made in onResume; the receiver is therefore registered and
        // unregistered once per resume/pause cycle.
        unregisterReceiver(mServiceReceiver);
    }

    @Override
    public void onStop() {
        Logger.i("MixActivity->OnStop()");
        super.onStop();
        stopHandlerCallbacks();

        if (((DorbevanApp) getApplication()).getAppData().currentUser != null && ((DorbevanApp) getApplication())
                .getAppData().currentUser.connected_facebook_user != null && Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(
                    mSettingsHelper.getSessionStatusCallback());
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-open loading dialog so it is not left attached to a destroyed
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The banner view is destroyed here; exceptions from the ad library are caught and
        // printed.
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds the 300 ms fade animations used only by the tablet art overlay; their listeners keep
     * mixArtDetailsShowing and the overlay visibility in step with what is on screen.
     */
    private void initAnimations() {
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_300);
        fadeIn.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay must be visible before fading in, since the fade-out listener leaves
                // it GONE.
                mixArtDetailsShowing = true;
                mixImageContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mixArtDetailsShowing = true;
            }
        });

        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_300);
        fadeOut.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set at the start of the fade-out so a tap during the animation reverses it.
                mixArtDetailsShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade the overlay is removed from layout; otherwise it would stay in
                // place at its final alpha and keep taking space.
                mixImageContent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up every view shared by phone and tablet layouts and wires the like, share, favourite,
     * play/pause, skip, next-mix and DJ buttons, then hands off to initTabletUI or initPhoneUI. It
     * is called from onCreate and again after a tablet layout is re-inflated, so it must only bind
     * views and listeners.
     */
    private void initUniversalUI() {
        mixImage = (ImageViewClickable) findViewById(R.id.mix_image);
        mixImageLarge = (ImageView) findViewById(R.id.mix_image_large);
        mixImageContent = findViewById(R.id.mix_image_content);
        mixDate = (TextView) findViewById(R.id.mix_date);
        mixName = (TextView) findViewById(R.id.mix_name);
        mixDesc = (TextView) findViewById(R.id.mix_description);
        mixPlaysCount = (TextView) findViewById(R.id.mix_plays_count);
        mixLikesCount = (TextView) findViewById(R.id.mix_likes_count);

        mixTagContainer = (FlowLayout) findViewById(R.id.mix_tag_container);

        trackName = (TextView) findViewById(R.id.player_track_name);
        trackArtist = (TextView) findViewById(R.id.player_track_artist);

        commentsButton = findViewById(R.id.comments_button);

        playPauseBtn = (ViewSwitcher) findViewById(R.id.player_play_pause_button);
        trackLoadingViewSwitcher = (ViewSwitcher) findViewById(R.id.track_loading_viewswitcher);
        pauseBtn = findViewById(R.id.player_pause_button);
        playBtn = findViewById(R.id.player_play_button);
        skipBtn = (ImageButton) findViewById(R.id.player_skip_button);
        playerLayout = (LinearLayout) findViewById(R.id.player_layout);
        errorLayout = (LinearLayout) findViewById(R.id.player_error_layout);
        errorTextView = (TextView) findViewById(R.id.network_error_text);
        progressBar = (ProgressBar) findViewById(R.id.player_progress_bar);

        // The bar shows real progress; setTrackDurationBar sets its maximum and
        // updateTrackProgressBar its position.
        progressBar.setIndeterminate(false);
        mDjButton = findViewById(R.id.mix_dj_button);

        followBtn = (Button) findViewById(R.id.follow_btn);

        mixLikeButton = findViewById(R.id.mix_like_button);

        View mixShareButton = findViewById(R.id.mix_share_button);

        View nextMixButton = findViewById(R.id.next_mix_button);

        trackFavButton = (ImageButton) findViewById(R.id.track_fav_button);

        adContainer = (ViewGroup) findViewById(R.id.ad_container);

        // Decoded once per UI init and passed to AQuery as the fallback image for cover art.
        artPlaceholder = ((BitmapDrawable) res.getDrawable(ART_PLACEHOLDER_ID)).getBitmap();

        nextMixButton.setOnClickListener(onNextMixClickListener);
        mixLikeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recorded first so that if the sharing prompt appears, onNegative and
                // onSettingsChanged know to like the mix afterwards.
                isMixLike = true;
                // Liking requires a logged-in user; otherwise a login dialog is shown instead.
                if (((DorbevanApp) getApplication()).getAppData().currentMix != null
                        && ((DorbevanApp) getApplication()).getAppData().loggedIn) {
                    // Users cannot like their own mix; the comparison is by user id here, while
                    // syncLikeMix disables the button by comparing logins.
                    if (((DorbevanApp) getApplication()).getAppData().currentMix.user.id != ((DorbevanApp) getApplication())
                            .getAppData().currentUser.id) { // I am not
                                                            // liking my
                                                            // own mix!
                        if (isFirstTimeSharing() && !mixLikeButton.isSelected()) {
                            setFirstTimeSharing(false);
                            // The first like by this user turns off the first-time flag for good;
                            // the sharing dialog appears only for a connected Facebook account
                            // that has not explicitly set publishing permissions, otherwise the
                            // like proceeds at once.
                            if (((DorbevanApp) getApplication()).getAppData().currentUser.connected_facebook_user != null &&
                                    ((DorbevanApp) getApplication()).getAppData().currentUser.connected_facebook_user.id != null &&
                                    !((DorbevanApp) getApplication()).getAppData().currentUser.connected_facebook_user.explicitly_set_permissions) {
                                // ask to share
                                SharingActivityDialog dialog = SharingActivityDialog.newInstance(getString(R.string.liked_a_mix));
                                dialog.show(getSupportFragmentManager(), "dialoglike");
                                ((DorbevanApp) getApplication()).getTracker().onFacebookPublishPrompt();
                            } else {
                                executeLikeMix();
                            }
                        } else {
                            executeLikeMix();
                        }
                    } else {
                        // Shown when the mix author is the current user.
                        showDialog(R.string.notice, R.string.not_allowed_like);
                    }
                } else {
                    new LoginDialogBuilder(MixActivity.this).create(R.string.login_required_like)
                            .show();
                }
            }
        });

        mixShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DorbevanApp) getApplication()).getTracker().shareMix();
                // Shares a plain-text message built from the mix name and its web path through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "#NowPlaying on @8tracks: \""
                                + ((DorbevanApp) getApplication()).getAppData().currentMix.name
                                + "\" at http://8tracks.com"
                                + ((DorbevanApp) getApplication()).getAppData().currentMix.web_path
                                + " - Sent from the #8tracks #Android #musicapp");
                startActivity(Intent.createChooser(shareIntent,
                        res.getString(R.string.share_this_mix_via)));
            }

        });

        // The favourite button is optional in the layout, so it is wired only when present.
        if (trackFavButton != null) {

            trackFavButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the pending action as a track favourite for the sharing prompt
                    // callbacks.
                    isMixLike = false;
                    // Requires login and a current track; with a logged-in user but no track, the
                    // tap does nothing.
                    if (((DorbevanApp) getApplication()).getAppData().loggedIn) {
                        if (((DorbevanApp) getApplication()).getAppData().currentPlayer != null
                                && ((DorbevanApp) getApplication()).getAppData().currentPlayer.track != null) {
                            // Same one-time sharing prompt as the like button, but only when
                            // favouriting, not when unfavouriting.
                            if (isFirstTimeSharing() && !trackFavButton.isSelected()) {
                                setFirstTimeSharing(false);
                                if (((DorbevanApp) getApplication()).getAppData().currentUser.connected_facebook_user != null &&
                                        ((DorbevanApp) getApplication()).getAppData().currentUser.connected_facebook_user.id != null &&
                                        !((DorbevanApp) getApplication()).getAppData().currentUser.connected_facebook_user.explicitly_set_permissions) {
                                    SharingActivityDialog dialog = SharingActivityDialog.newInstance(getString(R.string.fav_a_track));
                                    dialog.show(getSupportFragmentManager(), "dialogfav");
                                    ((DorbevanApp) getApplication()).getTracker().onFacebookPublishPrompt();
                                } else {
                                    executeFavTrack();
                                }
                            } else {
                                executeFavTrack();
                            }
                        }
                    } else {
                        new LoginDialogBuilder(MixActivity.this)
                                .create(R.string.login_required_fav).show();
                    }
                }

            });
        }
        // One handler serves both the play and pause views; the service decides whether to play or
        // pause.
        OnClickListener playPauseClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the player is ready, a toggle is sent; when it is not, for example after an
                // error or before any mix started, the tap starts the mix instead.
                if (playbackStateIsOK()) {
                    // We play/pause
                    Logger.d("Play Click->We are ready to play/pause!");
                    // Starts the service first if its static flag says it is not running.
                    if (DorbevanService.started == false) {
                        Logger.d("Play Click->Ready but no service, starting!");
                        startService();
                    }

                    // The application context is used for the intent; the service reacts to the
                    // AUDIO_TOGGLE_PLAY action.
                    Intent i = new Intent(getApplicationContext(),
                            DorbevanService.class);
                    i.setAction("com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY");
                    Logger.d("Play Click->Sending TOGGLE PLAY to service!");
                    startService(i);
                }
                else {
                    Logger.d("Play Click->We are not ready, startMix()!");
                    startMix();
                }

            }

        };

        ((AQuery) aq.id(R.id.player_play_button)).clicked(playPauseClick);
        ((AQuery) aq.id(R.id.player_pause_button)).clicked(playPauseClick);

        // The skip button's listener can be swapped to the next-mix listener by the receiver;
        // resetSkipButton restores this one.
        skipBtn.setOnClickListener(onSkipTrackClickListener);

        // The DJ button is optional in the layout.
        if (mDjButton != null) {
            mDjButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled on tap to block repeated launches; onResume enables it again.
                    mDjButton.setEnabled(false);
                    // Open the profile of the mix's DJ; if the DJ is the
                    // current user, open ProfileSelfActivity instead
                    if (((DorbevanApp) getApplication()).getAppData().currentMix != null) {
                        // If the mix belongs to the current user, the own-profile screen is opened
                        // with the current user; otherwise the public profile with the mix author.
                        User currentUser = ((DorbevanApp) getApplication()).getAppData().currentUser ;
                        Intent profileIntent;
                        if (currentUser != null && currentUser.id == ((DorbevanApp) getApplication()).getAppData().currentMix.user.id) {
                            profileIntent = new Intent(getApplicationContext(), ProfileSelfActivity.class);
                            profileIntent.putExtra("EXTRA_USER", currentUser);

                        } else {
                            profileIntent = new Intent(getApplicationContext(),
                                    ProfileActivity.class);
                            profileIntent.putExtra("EXTRA_USER", ((DorbevanApp) getApplication())
                                    .getAppData().currentMix.user);

                        }
                        startActivity(profileIntent);
                    }
                }

            });
        }

        // largeScreen chooses which layout-specific wiring runs after the shared views are bound.
        if (largeScreen) {
            initTabletUI();
        } else {
            initPhoneUI();
        }
    }

    /**
     * Builds the shared-preference key that marks the sharing prompt as already asked for this
     * login, e.g. login "dj42" gives "dj42SHARED_PREFERENCE_ASKED_TO_SHARE". Returns null when
     * there is no user or login.
     */
    public String getCurrentUserForFirstTimeSharing() {
        String currentUser = null;
        if ((((DorbevanApp) getApplication()).getAppData().currentUser != null) &&
                (((DorbevanApp) getApplication()).getAppData().currentUser.login != null)) {
            currentUser = ((DorbevanApp) getApplication()).getAppData().currentUser.login;
            if (currentUser != null) {
                currentUser = currentUser + "SHARED_PREFERENCE_ASKED_TO_SHARE";
            }
        }
        return currentUser;
    }

    /**
     * Only key presence is checked, not its stored value. With no user, the flag keeps its default
     * of false, so the prompt is not offered.
     */
    private void initFirstTimeSharing() {
        String currentUser = getCurrentUserForFirstTimeSharing();
        if (currentUser != null) {
            if (!((DorbevanApp) getApplication()).getSharedPreferencesManager()
                    .sharedPreferences.contains(currentUser)) {
                setFirstTimeSharing(true);
            } else {
                setFirstTimeSharing(false);
            }
        }
    }

    /**
     * Writes the per-login key so initFirstTimeSharing finds it on later launches; nothing is
     * stored without a user.
     */
    private void disableFirstTimeSharingPopupForever() {
        String currentUser = getCurrentUserForFirstTimeSharing();
        if (currentUser != null) {
            ((DorbevanApp) getApplication()).getSharedPreferencesManager()
                    .setSharedPreference(currentUser, true);
        }
    }

    /**
     * Flips the favourite button before the request is sent, so the UI updates at once; the
     * callback only dismisses the saving dialog, whatever the result.
     */
    private void executeFavTrack() {
        // toggleFavButton also reports a favourite (not an unfavourite) to the tracker.
        toggleFavButton();
        ToggleFavTrackRequest request = new ToggleFavTrackRequest(MixActivity.this);
        request.toggleFavTrack(
                ((DorbevanApp) getApplication()).getAppData().currentPlayer.track.id,
                new AjaxCallback<Track>() {
                    @Override
                    public void callback(String url, Track object, AjaxStatus status) {
                        dismissSavingDialog();
                    }
                });
    }

    /**
     * Likes or unlikes the current mix depending on its liked_by_current_user flag, and flips the
     * like button immediately rather than waiting for the server. Each callback dismisses the
     * saving dialog and updates the event counts.
     */
    private void executeLikeMix() {
        if (((DorbevanApp) getApplication()).getAppData().currentMix != null) {
            LikeUnlikeMixRequest request = new LikeUnlikeMixRequest(MixActivity.this);
            // The choice between like and unlike reads the mix field, not the button's selected
            // state.
            if (((DorbevanApp) getApplication()).getAppData().currentMix.liked_by_current_user) {
                request.unlike(((DorbevanApp) getApplication()).getAppData().currentMix,
                        new AjaxCallback<MixResponse>() {
                            @Override
                            public void callback(String url, MixResponse object,
                                                    AjaxStatus status) {
                                dismissSavingDialog();
                                EventCountManager.get(DorbevanApp.getInstance()).unLikeMix();
                            }
                        });
            } else {
                request.like(((DorbevanApp) getApplication()).getAppData().currentMix,
                        new AjaxCallback<MixResponse>() {
                            @Override
                            public void callback(String url, MixResponse object,
                                                    AjaxStatus status) {
                                dismissSavingDialog();
                                EventCountManager.get(DorbevanApp.getInstance()).likeMix();

                            }
                        });
            }
            // Runs after the request is queued, so the button changes before the server answers.
            toggleLikedButton(((DorbevanApp) getApplication()).getAppData().currentMix.id);
        }
    }

    /**
     * Removes the sleepy popup and skip restore runnables; called on pause, stop and when a new
     * mix starts loading.
     */
    private void stopHandlerCallbacks() {
        if (feelingSleepyHandler != null && feelingSleepyRunnable != null) {
            feelingSleepyHandler.removeCallbacks(feelingSleepyRunnable);
        }
        if (skipButtonHandler != null && skipTrackRunnable != null) {
            skipButtonHandler.removeCallbacks(skipTrackRunnable);
        }
    }

    /**
     * Phone-only wiring: an action bar button opens the track listing, the comments button opens a
     * separate comments screen, and tapping the small cover opens a full-size image view.
     */
    private void initPhoneUI() {
        // Action bar button for the track listing
        View tracklistButton = addActionBarButton(R.drawable.ic_action_list);
        // The button is added to the action bar each time this runs.
        tracklistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DorbevanIntentFactory.trackListingIntent());
            }
        });

        // Passes the current mix as EXTRA_MIX, read when the button is tapped, not when it was
        // wired.
        commentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        CommentsActivity.class);
                i.putExtra(
                        "EXTRA_MIX",
                        ((DorbevanApp) getApplication()).getAppData().currentMix);
                startActivity(i);
            }
        });
        mixImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the image detail screen only when the large cover URL is accepted by
                // ImageUtil.validImageURL; otherwise the tap does nothing.
                if (ImageUtil
                        .validImageURL(((DorbevanApp) getApplication()).getAppData().currentMix.cover_urls.max1024)) {
                    Intent imageIntent = new Intent(
                            getApplicationContext(),
                            ImageDetailActivity.class);
                    imageIntent
                            .putExtra(
                                    "EXTRA_IMAGE_URL",
                                    ((DorbevanApp) getApplication()).getAppData().currentMix.cover_urls.max1024);
                    startActivity(imageIntent);
                }
            }

        });
    }

    /**
     * Tablet-only wiring: the action bar is hidden, the track listing is embedded when the layout
     * has a container for it, else a tracks button opens it, and the large art toggles the detail
     * overlay.
     */
    private void initTabletUI() {

        hideActionBar();

        // Adds a new tracklisting fragment each time this runs; commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        if (findViewById(R.id.tracklisting_fragment_container) != null) {
            TracklistingListFragment tracklistingFragment = new TracklistingListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tracklisting_fragment_container,
                            tracklistingFragment).commitAllowingStateLoss();
        } else {
            ImageButton tracksButton = (ImageButton) findViewById(R.id.mix_tracks_button);
            tracksButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(DorbevanIntentFactory.trackListingIntent());
                }
            });
        }
        // The art tap toggle is only wired when the overlay view exists.
        if (mixImageContent != null) {
            mixImageLarge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMixArtDetails();
                }
            });
        }
    }

    /**
     * Shows comments inline when the layout has a comments container; each call builds a new
     * fragment for the current mix. Exceptions are caught and printed.
     */
    private void loadComments() {
        try {
            if (findViewById(R.id.comments_fragment_container) != null) {
                // Captured before the field is replaced: the first fragment is added, later ones
                // replace the previous fragment in the container.
                final boolean firstCreate = commentsFragment == null;
                commentsFragment = new CommentsFragment();
                Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_MIX",
                        ((DorbevanApp) getApplication()).getAppData().currentMix);
                commentsFragment.setArguments(extras);

                // The transaction is posted to run after the current message, and committed
                // allowing state loss so it does not throw if state was already saved.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (firstCreate) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.comments_fragment_container,
                                            commentsFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.comments_fragment_container,
                                            commentsFragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                });
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * A logged-out user always sees an empty star; otherwise the star follows TracklistManager's
     * record for the track id.
     */
    private void syncFavoriteTrack(final Track track) {
        if (((DorbevanApp) getApplication()).getAppData().loggedIn) {
            if (TracklistManager.isFaved(track.id)) {
                setFavButton();
            } else {
                unsetFavButton();
            }
        } else {
            unsetFavButton();
        }
    }

    /**
     * Sets the like button from the mix's liked flag and disables it when the mix author's login
     * equals the current user's; exceptions such as a missing user are caught and printed.
     */
    private void syncLikeMix() {
        try {
            if (((DorbevanApp) getApplication()).getAppData().loggedIn) {
                if (((DorbevanApp) getApplication()).getAppData().currentMix.liked_by_current_user) {
                    setLikedButton();
                } else {
                    unsetLikedButton();
                }

                if (((DorbevanApp) getApplication()).getAppData().currentMix.user.login
                            .equals(((DorbevanApp) getApplication()).getAppData().currentUser.login)) {
                    mixLikeButton.setEnabled(false);  // can't like your own mix
                } else {
                    mixLikeButton.setEnabled(true);
                }
            } else {
                unsetLikedButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the follow button text from whether the current user follows the DJ; logged-out users
     * always see "follow". Does nothing when the layout has no follow button.
     */
    private void syncFollow() {
        try {
            if (followBtn != null) {
                if (((DorbevanApp) getApplication()).getAppData().loggedIn) {
                    if (((DorbevanApp) getApplication()).getAppData().currentMix.user.followed_by_current_user) {
                        setUnfollowButton();
                    } else {
                        setFollowButton();
                    }
                } else {
                    setFollowButton();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the player area in line with the audio controller. With no controller the mix is
     * started instead; otherwise the bar, play buttons and loading spinner are synced, comments
     * reload if flagged, the skip button is reset and a fresh ad is requested.
     */
    private void refreshView() {
        Logger.d("MixActivity: RefreshView()");
        // A null controller means playback was never set up or was dropped after an illegal player
        // state, so the mix is started from scratch.
        if (((DorbevanApp) getApplication()).getAudioController() == null) {
            Logger.d("MixActivity: Audio Controller is null while trying to refresh the view, initializing?");
            updatePlaybackStateMachineMix();
            startMix();
        } else /* audioController not null */{
            // The maximum is set before the progress so the position is measured against the
            // current track length.
            setTrackDurationBar(((DorbevanApp) getApplication()).getAudioController()
                    .getCurrentTrackDuration());
            updateTrackProgressBar(((DorbevanApp) getApplication()).getAudioController()
                    .getCurrentTrackProgress());

            // While a track is loading, play stays disabled behind the spinner; once loaded, play
            // is enabled and shows the right play/pause child.
            if (((DorbevanApp) getApplication()).getAudioController().isLoadingTrack()) {
                disablePlay();
                showTrackLoading();
            } else {
                enablePlay();
                updatePlayPauseButton();
                hideTrackLoading();
            }

            // Comments are rebuilt only once per flagged refresh, not on every call.
            if (refreshComments) {
                loadComments();
                refreshComments = false;
            }

            // Undoes any next-mix swap made by NO_MORE_SKIPS or FORBIDDEN_TO_PLAY_MIX.
            resetSkipButton();

            loadAds();
        }
    }

    /**
     * Restores the skip icon and the skip-track listener.
     */
    private void resetSkipButton() {
        skipBtn.setImageResource(R.drawable.skip_button);
        skipBtn.setOnClickListener(onSkipTrackClickListener);
    }

    /**
     * Redraws everything about the current mix. setMixInfo must run before showSleepTimerQuestion,
     * since it sets the sleep tag flag the latter reads.
     */
    private void updateMix() {
        updatePlaybackStateMachineMix();
        setMixInfo();
        setDJInfo();
        syncLikeMix();
        syncFollow();
        showSleepTimerQuestion();
    }

    /**
     * Fills title, name, cover, date, description, counts and tag buttons from the current mix.
     * Tablets load the square 500 cover into the large view and phones the 133 cover into the
     * small one, both with the placeholder as fallback.
     */
    private void setMixInfo() {
        setTitle(((DorbevanApp) getApplication()).getAppData().currentMix.name);

        ((AQuery) aq.id(mixName)).text(((DorbevanApp) getApplication()).getAppData().currentMix.name);
        if (largeScreen) {
            ((AQuery) aq.id(mixImageLarge)).image(
                    ((DorbevanApp) getApplication()).getAppData().currentMix.cover_urls.sq500,
                    true, true, 0, R.drawable.default_mix_max200, artPlaceholder,
                    -2);
        } else {
            ((AQuery) aq.id(mixImage)).image(((DorbevanApp) getApplication()).getAppData().currentMix.cover_urls.sq133,
                    true, true, 0, R.drawable.default_mix_max200, artPlaceholder,
                    -2);
        }
        // The creation date is set only for published mixes; a published mix without a
        // first-published date shows the label with an empty date, and unpublished mixes leave the
        // text as it was.
        if (((DorbevanApp) getApplication()).getAppData().currentMix.published) {
            if (((DorbevanApp) getApplication()).getAppData().currentMix.first_published_at != null) {
                ((AQuery) aq.id(mixDate)).text(getString(
                            R.string.created_at, DateUtil
                            .mixDateFormat(((DorbevanApp) getApplication()).getAppData().currentMix.first_published_at.rawDate)));
            } else {
                ((AQuery) aq.id(mixDate)).text(getString(
                        R.string.created_at, ""));
            }
        }
        ((AQuery) aq.id(mixDesc)).text(((DorbevanApp) getApplication()).getAppData().currentMix.description);
        ((AQuery) aq.id(mixPlaysCount)).text(NumberFormat.getIntegerInstance()
                        .format(((DorbevanApp) getApplication()).getAppData().currentMix.plays_count));

        ((AQuery) aq.id(mixLikesCount)).text(NumberFormat.getIntegerInstance()
                .format(((DorbevanApp) getApplication()).getAppData().currentMix.likes_count));

        // Old tag buttons are cleared first so switching mixes does not pile up tags.
        if (mixTagContainer != null) {
            mixTagContainer.removeAllViews();
        }

        // An empty tag string means no tags; otherwise it is split on comma plus space, e.g.
        // "sleep, piano" gives "sleep" and "piano", while "sleep,piano" stays one tag.
        if (!((DorbevanApp) getApplication()).getAppData().currentMix.tag_list_cache.equals("")) {
            String[] tags = ((DorbevanApp) getApplication()).getAppData().currentMix.tag_list_cache
                    .split(", ");

            for (String tag : tags) {
                // Matching uses the localized sleep string, so the sleep prompt depends on the tag
                // text equalling that resource exactly.
                if (tag.equals(getString(R.string.sleep))) {
                    sleepTagPresent = true;
                }
                if (mixTagContainer != null) {
                    TextView tagBtn = (TextView) (layoutInflater
                            .inflate(R.layout.tag_button, null));
                    tagBtn.setText(tag);
                    // Gives every tag button 10 pixels of spacing in both directions inside the
                    // flow layout.
                    FlowLayout.LayoutParams buttonSpacing = new FlowLayout.LayoutParams(
                            10, 10); // x, y
                    tagBtn.setLayoutParams(buttonSpacing);

                    // Tapping a tag opens a mix browse screen filtered by that tag.
                    tagBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mixSetIntent = new Intent(
                                    getApplicationContext(),
                                    MixSetActivity.class);
                            mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE",
                                    "MIX_SET_BROWSE");
                            mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag);
                            startActivity(mixSetIntent);
                        }

                    });
                    mixTagContainer.addView(tagBtn);
                }
            }
        }
    }

    /**
     * Loads the DJ avatar and texts and sets up the follow button; exceptions are caught and
     * printed, so a failure partway leaves the rest unset.
     */
    private void setDJInfo() {
        try {
            ((AQuery) aq.id(R.id.dj_avatar)).image(((DorbevanApp) getApplication())
                                       .getAppData().currentMix.user.avatar_urls.sq100, true, true,
                                       0, 0, null, -2);
            ((AQuery) aq.id(R.id.dj_name)).text(((DorbevanApp) getApplication()).getAppData().currentMix.user.login);
            ((AQuery) aq.id(R.id.dj_location)).text(((DorbevanApp) getApplication())
                    .getAppData().currentMix.user.location);
            ((AQuery) aq.id(R.id.dj_bio)).text(((DorbevanApp) getApplication()).getAppData().currentMix.user.bio_html);
            if (followBtn != null) {
                // The follow button is hidden when the logged-in user is the DJ, compared by user
                // id.
                if (((DorbevanApp) getApplication()).getAppData().loggedIn &&
                        ((DorbevanApp) getApplication()).getAppData().currentUser.id == ((DorbevanApp) getApplication())
                        .getAppData().currentMix.user.id) {
                    followBtn.setVisibility(View.GONE);
                } else {
                    if (((DorbevanApp) getApplication()).getAppData().loggedIn
                            && ((DorbevanApp) getApplication()).getAppData().currentMix.user.followed_by_current_user) {
                        setUnfollowButton();
                    } else {
                        setFollowButton();
                    }

                    // Made visible again here because a previous mix by the current user may have
                    // hidden it.
                    followBtn.setVisibility(View.VISIBLE);
                    followBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Logged-out users get a login prompt instead of a follow request.
                            if (((DorbevanApp) getApplication()).getAppData().loggedIn) {

                                // The button text is flipped before the request, whose callback is
                                // null, so the UI does not learn whether the server accepted it.
                                toggleFollowButton(((DorbevanApp) getApplication())
                                        .getAppData().currentMix.user.id);
                                FollowUserRequest request = new FollowUserRequest(
                                        MixActivity.this);
                                request.toggleFollowUser(
                                        ((DorbevanApp) getApplication()).getAppData().currentMix.user.path,
                                        null);
                            } else {
                                new LoginDialogBuilder(MixActivity.this)
                                        .create(R.string.login_required_follow)
                                        .show();
                            }
                        }

                    });
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the button to the "follow" label; toggleFollowButton compares against this text to
     * decide the current state.
     */
    private void setFollowButton() {
        followBtn.setText(res.getString(R.string.follow));
    }

    private void setUnfollowButton() {
        followBtn.setText(res.getString(R.string.unfollow));
    }

    /**
     * Decides the current state from the button text: if it reads "follow" it switches to
     * "unfollow" and reports the follow to the tracker, otherwise it switches back without
     * tracking.
     */
    private void toggleFollowButton(int userId) {
        if (followBtn.getText().equals(res.getString(R.string.follow))) {
            setUnfollowButton();
            ((DorbevanApp) getApplication()).getTracker().followedUser(userId);
        } else {
            setFollowButton();
            //NOTE: No tracking for users unfollowing.
        }
    }

    /**
     * Null tracks are ignored; otherwise name, performer and favourite state are shown.
     */
    private void setTrackInfo(Track track) {
        if (track != null) {
            ((AQuery) aq.id(trackName)).text(track.name);
            ((AQuery) aq.id(trackArtist)).text(track.performer);
            syncFavoriteTrack(track);
        }
    }

    /**
     * Clears only name and artist; the favourite star keeps its last state.
     */
    private void clearTrackInfo() {
        ((AQuery) aq.id(trackName)).text("");
        ((AQuery) aq.id(trackArtist)).text("");
    }

    /**
     * Selected state alone marks the mix as liked; text is set only when the view is a Button.
     */
    private void setLikedButton() {
        mixLikeButton.setSelected(true);
        if (mixLikeButton instanceof Button) {
            ((Button) mixLikeButton).setText(res.getString(R.string.liked));
        }
    }

    private void unsetLikedButton() {
        mixLikeButton.setSelected(false);
        if (mixLikeButton instanceof Button) {
            ((Button) mixLikeButton).setText(res.getString(R.string.like));
        }
    }

    /**
     * Flips by the button's selected state; only the like direction is reported to the tracker,
     * with the mix id.
     */
    private void toggleLikedButton(int mixId) {
        if (mixLikeButton.isSelected()) {
            unsetLikedButton();
        } else {
            setLikedButton();
            ((DorbevanApp) getApplication()).getTracker().likedMix(mixId);
        }
    }

    /**
     * All favourite star helpers tolerate layouts without the button.
     */
    private void setFavButton() {
        if (trackFavButton != null) {
            trackFavButton.setSelected(true);
            trackFavButton.setImageResource(R.drawable.star_selected);
        }
    }

    private void unsetFavButton() {
        if (trackFavButton != null) {
            trackFavButton.setSelected(false);
            trackFavButton.setImageResource(R.drawable.star_unselected);
        }
    }

    /**
     * Flips by selected state and reports only favouriting to the tracker.
     */
    private void toggleFavButton() {
        if (trackFavButton.isSelected()) {
            unsetFavButton();
        } else {
            setFavButton();
            ((DorbevanApp) getApplication()).getTracker().favoritedTrack();
        }
    }

    /**
     * Reads the playing state from the audio controller; exceptions, for example with no
     * controller, are caught and printed and the button is left as it was.
     */
    private void updatePlayPauseButton() {
        try {
            updatePlayPauseButton(((DorbevanApp) getApplication())
                    .getAudioController().isAudioPlaying());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Child 1 of the switcher is shown while audio plays and child 0 otherwise.
     */
    private void updatePlayPauseButton(boolean playing) {
        if (playing) {
            playPauseBtn.setDisplayedChild(1);
        } else {
            playPauseBtn.setDisplayedChild(0);
        }
    }

    /**
     * Progress and buffering use the same scale as the maximum set by setTrackDurationBar.
     */
    private void updateTrackProgressBar(int progress) {
        progressBar.setProgress(progress);
    }

    private void updateTrackProgressBarBuffering(int progress) {
        progressBar.setSecondaryProgress(progress);
    }

    private void setTrackDurationBar(int duration) {
        progressBar.setMax(duration);
    }

    /**
     * Simple alert with an OK button that just dismisses it.
     */
    private void showDialog(int titleResource, int messageResource) {
        new AlertDialog.Builder(this)
                .setTitle(titleResource)
                .setMessage(messageResource)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    // Broadcast Receiver

    private final class ServiceReceiver extends BroadcastReceiver {

        /**
         * Lists every service event this screen reacts to; registerReceiver in onResume passes
         * this filter.
         */
        public IntentFilter intentFilter;

        /**
         * Any action the service sends that is not added here never reaches onReceive.
         */
        public ServiceReceiver() {
            intentFilter = new IntentFilter();

            // Audio

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_PLAY");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_PAUSE");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_STOP");

            // Track

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOAD_START");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_ON_BUFFERING_PROGRESS");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE");

            // MIX

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NO_MORE_SKIPS");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.FORBIDDEN_TO_PLAY_MIX");

            // TrackAudio

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_NOT_READY_YET");

            // General

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.ERROR");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_500");

            // Preloading
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.PRELOAD_TRACK_NETWORK_ERROR");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_PRELOAD_FINISHED");

            // Media player errors and UI resets

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_AUDIO");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.ERROR_AUDIO_FILE");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.ERROR_PLAYER_ILLEGAL_STATE");
        }

        /**
         * Runs on the main thread because of the Handler given at registration. Buffering progress
         * is handled separately first; all other actions go through one if/else chain, where
         * buffering matches nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Buffering is shown as the bar's secondary progress, defaulting to 0 when the extra
            // is missing.
            if ("com.dorbevan.service.DorbevanService.event.TRACK_ON_BUFFERING_PROGRESS".equals(intent.getAction())) {
                updateTrackProgressBarBuffering(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
            }

            // Track progress defaults to 0 when the extra is missing.
            if ("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS".equals(intent.getAction())) {
                updateTrackProgressBar(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
            } else if ("com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT".equals(intent.getAction())) {
                // On a timeout reset, the error panel is cleared and the button shows play only if
                // audio is not actually playing.
                hidePlayerError();
                if (!((DorbevanApp) getApplication()).getAudioController().isAudioPlaying()) {
                    updatePlayPauseButton(false);
                }
            }
            else if ("com.dorbevan.service.DorbevanService.event.ERROR_PLAYER_ILLEGAL_STATE".equals(intent.getAction())) {
                // The audio controller is dropped so initSetPlayBackManager creates and
                // initialises a new one before the mix restarts.
                Logger.d("MixActivity->ERROR PLAYER ILLEGAL STATE, starting" +
                        "mix…");
                ((DorbevanApp) getApplication()).setAudioController(null);
                initSetPlayBackManager();
                startMix();
            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_PLAY".equals(intent
                    .getAction())) {
                updatePlayPauseButton(true);

            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_PAUSE".equals(intent
                    .getAction())) {
                updatePlayPauseButton(false);

            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE".equals(intent
                    .getAction())) {
                // At track end both progress layers return to 0 and play is shown.
                updateTrackProgressBar(0);
                updateTrackProgressBarBuffering(0);
                updatePlayPauseButton(false);
            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_STOP".equals(intent
                    .getAction())) {
                // A full stop also clears the track name and artist.
                updateTrackProgressBar(0);
                updatePlayPauseButton(false);
                clearTrackInfo();
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START"
                    .equals(intent.getAction())) {
                // Both play and skip are disabled while the next track's info loads.
                disablePlaybackButtons();
                showTrackLoading();

            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED".equals(intent
                    .getAction())) {
                // Skip is enabled as soon as the track info arrives, before its audio is ready.
                setTrackInfo((Track) intent
                        .getSerializableExtra("EXTRA_TRACK"));
                enableSkip();

            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOAD_START"
                    .equals(intent.getAction())) {
                // Play stays disabled until TRACK_AUDIO_LOADED; buffering restarts from 0.
                updateTrackProgressBarBuffering(0);
                disablePlay();
                showTrackLoading();

            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED".equals(intent
                    .getAction())) {
                // A missing duration extra gives a maximum of 0.
                setTrackDurationBar(intent.getIntExtra(
                        "EXTRA_TRACK_DURATION", 0));
                hideTrackLoading();
                enablePlaybackButtons();
                /*
                 * We hide this if everything is right. It does no harm even if
                 * nothing was shown
                 */
                hidePlayerError();
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_NOT_READY_YET".equals(intent
                    .getAction())) {
                // Play is re-enabled so the user can tap again; with no ready player the tap leads
                // to startMix.
                enablePlay();

            } else if ("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START".equals(intent
                    .getAction())) {
                // A new mix clears errors and pending runnables, disables playback controls and
                // shows a blocking loading dialog.
                hidePlayerError();

                ((DorbevanApp) getApplication()).getPlaybackStateMachine()
                        .setLastServiceAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START");
                // The state machine records this event as the last service action, the same field
                // startMix writes.
                updateTrackProgressBarBuffering(0);
                stopHandlerCallbacks();
                disablePlaybackButtons();
                showTrackLoading();

                // Any earlier loading dialog is dismissed first so only one is ever showing.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // The dialog can be cancelled with Back; cancelling re-enables controls and hides
                // the spinner, while the load itself goes on.
                loadingDialog = ProgressDialog.show(MixActivity.this, "",
                        res.getString(R.string.loading));
                loadingDialog.setCancelable(true);
                loadingDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        /*
                         * Show the buttons again and hide the loader
                         */
                        enablePlaybackButtons();
                        hideTrackLoading();
                    }
                });

            } else if ("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED".equals(intent
                    .getAction())) {
                // After a new mix arrives the whole screen is redrawn, but controls stay disabled
                // with the spinner shown until TRACK_AUDIO_LOADED.
                hidePlayerError();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Comments must be rebuilt for the new mix.
                refreshComments = true;
                updateMix();
                refreshView();
                // Runs after refreshView, which may have enabled play, to keep the controls locked
                // until audio is loaded.
                disablePlaybackButtons();
                showTrackLoading();

            } else if ("com.dorbevan.service.DorbevanService.event.FORBIDDEN_TO_PLAY_MIX"
                    .equals(intent.getAction())) {
                // Uses the service's message when given; a null or empty message falls back to the
                // built-in text.
                String errormsg = intent
                        .getStringExtra("EXTRA_ERROR_MESSAGE");
                if (errormsg == null || errormsg.length() <= 0) {
                    errormsg = getString(R.string.forbidden_to_play_mix);
                }
                Toast toastMessage = Toast.makeText(getApplicationContext(),
                        errormsg, Toast.LENGTH_LONG);
                /*
                 * Switch the skip button to next mix, without enabling the
                 * playback buttons
                 */
                skipBtn.setImageResource(R.drawable.next_mix_button);
                // The skip button now moves to the next mix; play buttons are left as they are.
                skipBtn.setOnClickListener(onNextMixClickListener);

                toastMessage.show();
                // Restore the skip button after 15 seconds
                skipButtonHandler = new Handler();
                // After 15000 ms the skip button is restored; onPause or a new mix can cancel
                // this.
                skipButtonHandler.postDelayed(skipTrackRunnable, 15000);

            } else if ("com.dorbevan.service.DorbevanService.event.NO_MORE_SKIPS".equals(intent
                    .getAction())) {
                // The toast is centred on screen.
                Toast toastMessage = Toast.makeText(getApplicationContext(),
                        R.string.skip_not_allowed_message, Toast.LENGTH_LONG);
                toastMessage.setGravity(Gravity.CENTER, 0, 0);
                skipBtn.setImageResource(R.drawable.next_mix_button);
                // Enabled explicitly so the user can move to the next mix even if skip had been
                // disabled.
                skipBtn.setEnabled(true);
                skipBtn.setOnClickListener(onNextMixClickListener);
                toastMessage.show();
                // Restore the skip button after 15 seconds
                skipButtonHandler = new Handler();
                // Same 15 second restore as the forbidden case, stored in the same handler field,
                // so the later call wins for later cancellation.
                skipButtonHandler.postDelayed(skipTrackRunnable, 15000);

            } else if ("com.dorbevan.service.DorbevanService.event.ERROR".equals(intent.getAction())) {
                Logger.e("Mix Activity-> EVENT_ERROR… what is this?");
                // General, network and media-player failures show the connection text; only
                // NETWORK_ERROR_500 passes true for the server-error text.
                showPlayerError(false);

            } else if ("com.dorbevan.service.DorbevanService.event.PRELOAD_TRACK_NETWORK_ERROR"
                    .equals(intent.getAction())) {
                // Preload failures are only logged; current playback and UI stay as they are.
                Logger.e("Mix Activity-> Service is unable to preload a track");

            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_PRELOAD_FINISHED"
                    .equals(intent.getAction())) {
                Logger.d("Mix Activity-> Event Audio Preload Completed");
                // A finished preload means the next track is ready, so skip is allowed.
                enableSkip();

            } else if ("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_AUDIO"
                    .equals(intent.getAction())) {
                Logger.e("Mix Activity-> Event Audio Network Error In Media Player");
                showPlayerError(false);

            } else if ("com.dorbevan.service.DorbevanService.event.ERROR_AUDIO_FILE".equals(intent
                    .getAction())) {
                Logger.e("Mix Activity-> Event Audio Fail In Media Player");
                showPlayerError(false);

            } else if ("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_500".equals(intent.getAction())) {
                Logger.e("Mix Activity-> Event Error 500 from Service.");
                // The server-error flag is stored so onResume and onUserCancel reuse the same
                // text.
                showPlayerError(true);
            } else if ("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR".equals(intent.getAction())) {
                Logger.e("Mix Activity-> Event Network Error from Service.");
                showPlayerError(false);
            }
        }
    }

    /**
     * Disables play, pause and skip together.
     */
    private void disablePlaybackButtons() {
        disablePlay();
        disableSkip();
    }

    /**
     * Only the enabled state changes; icon and listener are left alone.
     */
    private void disableSkip() {
        skipBtn.setEnabled(false);
    }

    private void enableSkip() {
        skipBtn.setEnabled(true);
    }

    private void disablePlay() {
        playBtn.setEnabled(false);
        pauseBtn.setEnabled(false);
    }

    private void enablePlay() {
        playBtn.setEnabled(true);
        pauseBtn.setEnabled(true);
    }

    /**
     * Child 1 of the loading switcher is the spinner, child 0 the normal content.
     */
    private void showTrackLoading() {
        trackLoadingViewSwitcher.setDisplayedChild(1);
    }

    private void hideTrackLoading() {
        trackLoadingViewSwitcher.setDisplayedChild(0);
    }

    /*
     * Restores the skip button on the UI thread.
     */
    private class SkipTrackRunnable implements Runnable {
        /**
         * Restores the skip button after the delayed post from the receiver; wrapping in
         * runOnUiThread keeps it on the main thread.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetSkipButton();
                }
            });
        }
    }

    /**
     * Chooses direction from mixArtDetailsShowing, which changes at animation start, not end.
     */
    private void toggleMixArtDetails() {
        if (mixArtDetailsShowing) {
            hideMixArtDetails();
        } else {
            showMixArtDetails();
        }
    }

    private void showMixArtDetails() {
        mixImageContent.startAnimation(fadeIn);
    }

    private void hideMixArtDetails() {
        mixImageContent.startAnimation(fadeOut);
    }

    /**
     * Replaces any banner with a new one for users who are logged out or not subscribed;
     * subscribed users end with an empty, hidden container. The container stays hidden until a
     * banner loads, and all exceptions here are swallowed.
     */
    private void loadAds() {
        /*
         * Hide the container until an ad is loaded
         */
        adContainer.setVisibility(View.GONE);
        // Clearing the container before destroying the old view means it is never shown again.
        adContainer.removeAllViews();

        try {
            // The previous banner is destroyed before a new one replaces the field.
            if (adView != null) {
                adView.destroy();  // make sure we don't leak
            }
            User user = ((DorbevanApp) getApplication()).getAppData().currentUser;
            // Ads are requested only when there is no user or the user is not subscribed.
            if (user == null || !user.subscribed) {
                adView = new MoPubView(this);
                adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
                // Any exception while building keywords is swallowed, so the banner still loads,
                // just without keywords.
                try {
                    adView.setKeywords(getMopubKeywords());
                } catch (Exception e) {

                }

                adContainer.addView(adView);

                // The listener shows the container on load, hides it on failure, and reports
                // clicks to the tracker.
                adView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        try {
                            adContainer.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        try {
                            adContainer.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onBannerClicked(MoPubView banner) {
                        ((DorbevanApp) getApplication()).getTracker().clickAnAd();
                    }
                    @Override
                    public void onBannerCollapsed(MoPubView banner) {
                    }
                    @Override
                    public void onBannerExpanded(MoPubView banner) {

                    }
                });

                // Loading starts only after the view is in the container and the listener is set.
                adView.loadAd();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds a targeting string from the user's age and gender and the mix tags; e.g. age "25",
     * gender "f" and tags "rock, indie" give "m_age:25;m_gender:f;m_tags:rock,indie;". Empty age
     * or gender is skipped; a non-null tag string is always added.
     */
    private String getMopubKeywords() {
        User user = ((DorbevanApp) getApplication()).getAppData().currentUser;
        StringBuilder keywords = new StringBuilder();

        /* Append Age */
        if (user.age != null && user.age.length() > 0) {
            keywords.append("m_age:").append(user.age).append(MOPUB_SEPARATOR);
        }

        /* Append Gender */
        if (user.gender != null && user.gender.length() > 0) {
            keywords.append("m_gender:").append(user.gender).append(MOPUB_SEPARATOR);
        }

        /* Append Tags */
        if (((DorbevanApp) getApplication()).getAppData().currentMix.tag_list_cache != null) {
            // Removes the space after each comma so tags are comma-separated with no padding.
            keywords.append("m_tags:")
                    .append(((DorbevanApp) getApplication()).getAppData().currentMix.tag_list_cache
                            .replace(", ", ",")) // drop the space
                                                    // after each
                                                    // comma
                    .append(MOPUB_SEPARATOR);
        }
        return keywords.toString();
    }

    /**
     * From the sharing prompt's positive choice: opens publish settings with every option
     * pre-checked; the pending like or favourite then runs from onSettingsChanged.
     */
    @Override
    public void onPositive() {
        PublishSettingsDialog newFragment = PublishSettingsDialog.newInstance();
        newFragment.setCheckAll(true);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Negative choice skips sharing and performs the pending action directly.
     */
    @Override
    public void onNegative() {
        // isMixLike, set by the last tap, picks like or favourite.
        if (isMixLike) {
            executeLikeMix();
        } else {
            executeFavTrack();
        }
    }

    /**
     * Saves changed sharing settings for the current user, then performs the pending like or
     * favourite. The active Facebook session is passed only when publishing settings changed.
     * Nothing happens without a user.
     */
    @Override
    public void onSettingsChanged(boolean updateFacebookPublishing) {
        User user = ((DorbevanApp) getApplication()).getAppData().currentUser;
        if (user != null) {
            // The saving dialog stays up until the settings callback dismisses it.
            showSavingDialog();
            mSettingsHelper.onSettingsChanged(updateFacebookPublishing,
                    updateFacebookPublishing ? Session.getActiveSession() : null,
                    new AjaxCallback<User>() {
                        @Override
                        public void callback(String url, User response, AjaxStatus status) {
                            dismissSavingDialog();
                            // A successful response updates the app's user; a null one shows an
                            // error dialog.
                            if (response != null) {
                                new UserManager(MixActivity.this).updateApplicationUser(response);
                            } else {
                                new ErrorDialogBuilder(MixActivity.this).create().show();
                            }

                            // The pending action runs after the callback in both outcomes, so the
                            // like or favourite is not lost when saving settings fails.
                            if (isMixLike) {
                                executeLikeMix();
                            } else {
                                executeFavTrack();
                            }
                        }
                    });
        }
    }

    /**
     * Reports whether the sharing prompt may still be shown.
     */
    protected boolean isFirstTimeSharing() {
        return mFirstTimeSharing;
    }

    /**
     * Clearing the flag also persists it for the current login, so the prompt never returns;
     * setting it true changes only memory.
     */
    protected void setFirstTimeSharing(boolean firstTimeSharing) {
        mFirstTimeSharing = firstTimeSharing;
        if (!firstTimeSharing) {
            disableFirstTimeSharingPopupForever();
        }
    }

    /**
     * Always records the error and its kind, so onResume can restore it. The panel itself is shown
     * only when no audio is playing; it then replaces the player area and progress bar and
     * re-enables the controls.
     */
    private void showPlayerError(boolean is500) {
        this.playerErrorMustBeShown = true;
        this.playerErrorIs500 = is500;
        // A playing track means the error is stale or affects only other work, so the UI is left
        // untouched.
        if (!((DorbevanApp) getApplication()).getAudioController().isAudioPlaying() ) {
            hideTrackLoading();
            enablePlaybackButtons();
            // Tapping the error panel hides it and restarts the current mix.
            errorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePlayerError();
                    startMix();
                }
            });

            // Text
            if (is500) {
                // The server-error text is used for 500 errors, the no-connection text for all
                // others.
                errorTextView.setText(R.string.error_500_text);
            } else {
                errorTextView.setText(R.string.no_internet_conn);
            }

            // The player area is made INVISIBLE, not GONE, so it keeps its space while the error
            // shows.
            errorLayout.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clears the remembered error and restores the player area, progress bar and hidden panel.
     */
    private void hidePlayerError() {
        playerErrorMustBeShown = false;
        progressBar.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the sleep prompt dialog after the delay posted by displaySleepyPopup, and reports it
     * to the tracker.
     */
    private class FeelingSleepyRunnable implements Runnable {
        /**
         * The activity context handed to the sleeper manager's timer dialog.
         */
        private final Context context;

        private FeelingSleepyRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            ((DorbevanApp) getApplication()).getTracker().onSleepTimerPrompt();
            // "Set timer" closes this dialog and opens the sleeper manager's timer dialog; cancel
            // just closes it.
            new AlertDialog.Builder(MixActivity.this)
                    .setTitle(R.string.sleepy)
                    .setMessage(R.string.sleepy_msg)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.set_timer,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                    // Posted to the UI thread so the timer dialog opens after this
                                    // click finishes.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((DorbevanApp) getApplication())
                                                    .getSleeperManager()
                                                    .showSleepTimerDialog(
                                                            context);
                                        }
                                    });
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    /**
     * Called when the user cancels loading: restores controls, dismisses the loader and shows the
     * player error using the last server-error flag.
     */
    @Override
    public void onUserCancel() {
        enablePlaybackButtons();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        hideTrackLoading();
        // Reuses playerErrorIs500 from the last error, so the text matches what was reported
        // before.
        showPlayerError(this.playerErrorIs500);
    }
}
