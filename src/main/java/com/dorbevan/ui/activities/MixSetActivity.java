/*
 * Shows a set of mixes, identified by a smart set id from the launching intent, as a horizontal
 * pager of mix fragments, and requests the next page from the mix-sets controller when the user
 * nears the end. Scroll requests that arrive before the pager's first layout are stored and
 * replayed once layout completes. Fragment listeners are told whether their mix is centered, next,
 * previous or off screen, and slide-panel events are fanned out to registered listeners. Alongside
 * the pager it creates a banner that can be faded or closed, and tries full-screen ads from the
 * video ad SDK or the network, halting music playback while they run.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.ads.AdMarvelInterstitialAdapter;
import com.dorbevan.ads.ima.VideoAdsController;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.UIActions.SwipeEvent;
import com.dorbevan.api.tracking.events.app.CastChromecastEvent;
import com.dorbevan.api.tracking.events.explore.FilterSetEvent;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.core.Actions;
import com.dorbevan.core.actions.RequestId;
import com.dorbevan.enums.Environment;
import com.dorbevan.enums.MixSetSort;
import com.dorbevan.helpers.SettingsHelper;
import com.dorbevan.ui.fragments.mixpage.MixSetFragment;
import com.dorbevan.ui.interfaces.FragmentPageableVisibilityListener;
import com.dorbevan.ui.interfaces.MixSetFragmentListener;
import com.dorbevan.ui.listeners.ActiveMixChangeListener;
import com.dorbevan.ui.views.viewpager.EightTracksViewPager;
import com.dorbevan.util.Utils;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class MixSetActivity extends MainActivity implements ActiveMixChangeListener, MixSetActivityInterface, MixSetFragmentListener {

    /**
     * The next page is requested once the selected position is within this many of the list's end:
     * with 20 mixes, selecting position 17 (17 >= 20 - 3) fires the request if the controller
     * allows more.
     */
    private static final int OFFSET_BEFORE_FIRE_LOAD_MORE = 3;
    /**
     * Delay in milliseconds between the pager's first layout and creation of the first banner.
     */
    private static final int CREATE_FIRST_AD_AFTER_MILLIS = 1000;
    private static final int ONE_MIN = 60*1000;
    /**
     * Defaults to one minute; onCreate replaces it with the remote ad_show_delay_rate in seconds
     * times 1000, and resets it to one minute if the result is zero or negative.
     */
    private int mMsUntilAdIsShownAgain = ONE_MIN;
    /**
     * Mix handed in by startPlayback and consumed once by beginPlayback, which clears it before
     * starting playback.
     */
    private Mix mixToPlay;

    private MixSetsController mController;

    private MixSet mMixSet;
    private String mTitle;
    private String mSmartSetId;
    /**
     * Prevents a second requestNextPage while one is pending; it is cleared by onMixsetUpdate or
     * by a NO_ACTION callback for this set.
     */
    private boolean listLoadingMore;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Id of the mix on the pager's selected page; it is updated on page selection, data refresh
     * and active-mix change, and feeds the page view event and the back-press gallery lookup.
     */
    private int mCurrentMixId;
    private boolean mViewPagerScrolling;
    private AdsLoader           mAdsLoader;
    /**
     * True while the video ad frame is visible; onBackPressed ignores the back key while it is
     * set.
     */
    private boolean isPrerollPlaying = false;
    /**
     * Set once the video ad reports LOADED; after that the delayed network interstitial and its
     * onAdLoaded return early, so the two full-screen ads do not both appear.
     */
    private boolean loadedImaAd = false;

    /**
     * Wrapped as synchronized lists because they are iterated inside a synchronized block on the
     * list itself, while adds and removes go through the wrapper.
     */
    private final List<SlidingUpPanelLayout.PanelSlideListener> mSlideListenerList = Collections.synchronizedList(new ArrayList<>());
    private final List<FragmentPageableVisibilityListener> mFragmentPageableVisibilityListenerList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Makes the first GET_MIX_SET delivery scroll to mScrollToMixId; it is cleared after that
     * scroll and when a load-more starts, so appended pages do not move the pager.
     */
    private boolean mShouldScroll = true;
    private int mEntryMixId = 0;
    private int mScrollToMixId;
    /**
     * Pager position restored from saved state, or -1 when there is none. While it is above -1,
     * scrollToMix jumps to this position instead of looking up a mix, then resets it to -1.
     */
    private int mScrollTo = -1;

    private Handler             mHandler = new Handler();
    private CreateAdRunnable    mCreateAdRunnable;
    private boolean             mAnimateScroll = true;
    /**
     * False until the pager's first global layout; scrollIfAble stores requests made before then
     * in the mRequested fields below, and the layout listener replays them.
     */
    private boolean             mCanScroll = false;

    /**
     * Pending scroll target stored by scrollIfAble while scrolling is not yet possible; only the
     * latest request is kept.
     */
    private String mRequestedScrollToSmartSetId = null;
    private int mRequestedScrollToMixId = 0;
    private boolean mRequestedScroll = false;
    /**
     * Read from the intent; when the deferred scroll runs it opens the reviews screen through flip
     * and is then cleared.
     */
    private boolean mShouldOpenComments = false;
    private PublisherAdView     mAdView;
    private FrameLayout         mAdLayout;
    private RelativeLayout      mAdContainer;
    private ImageButton         mAdClose;
    private AdClickListener     mAdClickListener;
    /**
     * Set when the user closes the banner; it keeps onAdCanBeShown from restoring the banner until
     * CreateAdRunnable builds a new one.
     */
    private boolean             mAdWasHidden;
    /**
     * Targeting parameters of the selected mix, which getBundleForAds merges into ad requests.
     */
    private HashMap<String, String> mAdTargetingParamsForVisibleMix;
    private InterstitialAd interstitialAd;
    /**
     * Holds the latest delayed interstitial request so onDestroy can remove it from the handler.
     */
    private Runnable mInterstitialRunnable;

    @Override
    protected void onDestroy() {
        // Disabling scrolling and removing the pending interstitial keep the delayed ad request
        // from running after the activity is destroyed.
        mCanScroll = false;
        mHandler.removeCallbacks(mInterstitialRunnable);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = getMixSetsController();


        // mSettingsHelper is an inherited field, created here before the ad settings are read.
        mSettingsHelper = new SettingsHelper(this);

        // With remote settings present, a rate of 90 gives 90000 ms. Without them a fetch is
        // started and the one-minute default stays for this instance.
        if (null != getDorbevanApp().getAppData().getApplicationRemoteSettings()) {
            mMsUntilAdIsShownAgain = getDorbevanApp().getAppData().getApplicationRemoteSettings().ad_show_delay_rate * 1000;
        } else {
            getDorbevanApp().fetchApplicationSettings();
        }

        // If the delay rate is 0 or if it is undefined, it shouldn't be happening.
        if (mMsUntilAdIsShownAgain <= 0) {
            mMsUntilAdIsShownAgain = ONE_MIN;
        }

        // Without an intent, the activity finishes and none of the extras are read.
        final Intent intent = getIntent();
        if (intent != null) {
            mSmartSetId = intent.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID");
            if (mSmartSetId == null)
                Timber.e("You must pass a SmartSetId to MixsetActivity");
            mTitle = intent.getStringExtra("com.dorbevan.EXTRA_TITLE");
            mAnimateScroll = intent.getBooleanExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
            mEntryMixId = intent.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0);
            mShouldOpenComments = intent.getBooleanExtra("com.dorbevan.EXTRA_SHOW_COMMENTS", false);
            // Both the current mix and the scroll target start at the entry mix, so the first data
            // delivery scrolls the pager to it.
            mCurrentMixId = mScrollToMixId = mEntryMixId;
        } else {
            Timber.e("MixSetActivity -> Null Intent? Finishing");
            finish();
        }

        // A saved position takes priority over the entry mix, because scrollToMix takes the
        // mScrollTo branch whenever that field is above -1.
        if (savedInstanceState != null) {
            // restore the saved position of the viewpager
            mScrollTo = savedInstanceState.getInt("current", -1);
        }

        // The pager and adapter must exist before onResume and data callbacks, which use
        // mViewPager and mPagerAdapter.
        createViewPager();
        setSupportProgressBarIndeterminateVisibility(false);
        final String title = (mTitle == null) ?
                getString(R.string.dorbevan) :
                mTitle;
        setTitle(title);

        // The should_play extra triggers an interstitial attempt on entry; startPlayback triggers
        // one for later plays.
        if (getIntent().getBooleanExtra("com.dorbevan.should_play", false)) {
            tryToLoadFullscreenAd();
        }
    }

    /**
     * Checks only the ads controller's gate; the request itself runs three seconds later in
     * tryToRequestNetworkInterstitial.
     */
    private void tryToLoadFullscreenAd() {
        if (getAdsController().canShowInterstitial()) {
            tryToRequestNetworkInterstitial();
        }

    }

    /**
     * Builds a video ad loader whose error and loaded callbacks go to one AdsLoaderListener, and
     * hooks the video view so that completion, errors and end of play hide the ad frame and resume
     * music after a second.
     */
    private void tryToLoadImaAd() {
        mAdsLoader = ImaSdkFactory.getInstance().createAdsLoader(this);
        AdsLoaderListener listener = new AdsLoaderListener();
        mAdsLoader.addAdErrorListener(listener);
        mAdsLoader.addAdsLoadedListener(listener);

        mImaVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hideImaUiAndResumePlayback();
                // Resetting the player and binding it again to the view's surface prepares the
                // view for another ad.
                mp.reset();
                mp.setDisplay(mImaVideoView.getHolder());
            }
        });

        mImaVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideImaUiAndResumePlayback();
                return true;
            }
        });

        mImaVideoView.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {

            @Override
            public void onPlay() {
                Timber.d("onPlay");
                showImaAdView();
            }

            @Override
            public void onVolumeChanged(int i) {
                Timber.d("onVolumeChanged");

            }

            @Override
            public void onPause() {
                Timber.d("onPause");
            }

            @Override
            public void onResume() {
                Timber.d("onResume");
            }

            @Override
            public void onEnded() {
                Timber.d("onEnded");
                hideImaUiAndResumePlayback();
            }

            @Override
            public void onError() {
                Timber.d("onError");
                hideImaUiAndResumePlayback();
            }
        });

        VideoAdsController.getInstance().requestAds(mAdsLoader, mImaVideoView, mImaAdUiContainer);
    }

    /**
     * Reports the interstitial as shown to the ads controller, so its gate counts the video ad as
     * a full-screen ad.
     */
    private void showImaAdView() {
        mImaFrame.setVisibility(View.VISIBLE);
        mImaVideoView.setZOrderOnTop(false);
        isPrerollPlaying = true;
        getAdsController().interstitialHasBeenShown();
    }

    /**
     * Reverses showImaAdView, including the z-order setting on the video surface and the preroll
     * flag.
     */
    private void hideImaAdView() {
        mImaFrame.setVisibility(View.GONE);
        mImaVideoView.setZOrderOnTop(true);
        isPrerollPlaying = false;
    }

    private void hideImaUiAndResumePlayback() {
        hideImaAdView();
        resumePlaybackDelayed();
    }

    /**
     * Music resumes one second after the ad UI is hidden, through a plain handler post that
     * onDestroy does not remove.
     */
    private void resumePlaybackDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPlaybackUIController().resumePlayback();
            }
        }, 1000);
    }

    private void hideImaUiAndRequestNetworkAd() {
        hideImaAdView();
        tryToRequestNetworkInterstitial();
    }

    /**
     * Posts a request that runs after 3000 ms. It halts music and builds a network interstitial;
     * closing, failing to load or showing the ad resumes playback. The posted runnable is stored
     * in mInterstitialRunnable for removal in onDestroy.
     */
    private void tryToRequestNetworkInterstitial() {
        mHandler.postDelayed(mInterstitialRunnable = new Runnable() {
            @Override
            public void run() {
                // If the video ad has loaded in the meantime, the network ad is skipped entirely
                // and music is not halted.
                if (loadedImaAd) {
                    return;
                }

                Timber.d("############### Trying to load network interstitial");
                getPlaybackUIController().haltPlayback();

                final Environment.AdConfig adConfig = Config.currentConfiguration.AD_CONFIG;
                interstitialAd = new InterstitialAd(MixSetActivity.this);
                interstitialAd.setAdUnitId(adConfig.google_interstitial_ad_unit);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        getPlaybackUIController().resumePlayback();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        getPlaybackUIController().resumePlayback();
                    }

                    @Override
                    public void onAdLoaded() {
                        // A video ad may load while the network ad is still loading, so the check
                        // is repeated here before showing.
                        if (loadedImaAd) {
                            return;
                        }

                        // An exception from show is ignored, so playback is still resumed and the
                        // show is still reported below.
                        try {
                            interstitialAd.show();
                        } catch (Exception e) {

                        }

                        getPlaybackUIController().resumePlayback();
                        getAdsController().interstitialHasBeenShown();
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });

                // Mix and set targeting go in as AdMob network extras, and Utils targeting goes in
                // as custom-event extras for the interstitial adapter; each bundle is added only
                // when it is not empty.
                final AdRequest.Builder request = new AdRequest.Builder();
                Bundle adConfigBundle = getBundleForAds();
                if (!adConfigBundle.isEmpty()) {
                    request.addNetworkExtrasBundle(AdMobAdapter.class, adConfigBundle);
                }

                Bundle adMarvelParams = Utils.getAdMarvelTargetingParamsBundle(MixSetActivity.this);
                if (!adMarvelParams.isEmpty()) {
                    request.addCustomEventExtrasBundle(AdMarvelInterstitialAdapter.class, adMarvelParams);
                }

                interstitialAd.loadAd(request.build());
            }
        }, 3000);


    }

    /**
     * Clearing mixToPlay before playMix means each handed-in mix is played only once. The
     * following scroll moves the pager to that mix, or defers the move until the pager has been
     * laid out.
     */
    private void beginPlayback() {
        if (mixToPlay != null) {
            Mix theMix = mixToPlay;
            mixToPlay = null;
            getPlaybackUIController().playMix(theMix);
            refreshMusicPlayerView();
            forcePlayer();

            scrollIfAble(theMix.smartSetId, theMix.id, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The sort menu is added only for smart ids that start with "tags:".
        if (!TextUtils.isEmpty(mSmartSetId) && mSmartSetId.startsWith("tags:")) {
            inflater.inflate(R.menu.mix_set_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Checks the sort item that matches the suffix in the smart id. Hot is tested first, then
        // recent, then popular, and the first match returns.
        if (mSmartSetId.contains(":hot") && menu.findItem(R.id.menu_item_sort_hot) != null) {
            menu.findItem(R.id.menu_item_sort_hot).setChecked(true);
            return true;
        }
        if (mSmartSetId.contains(":recent") && menu.findItem(R.id.menu_item_sort_recent) != null) {
            menu.findItem(R.id.menu_item_sort_recent).setChecked(true);
            return true;
        }
        if (mSmartSetId.contains(":popular") && menu.findItem(R.id.menu_item_sort_popular) != null) {
            menu.findItem(R.id.menu_item_sort_popular).setChecked(true);
            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Choosing a sort that the smart id does not already contain appends that sort, starts a
        // fresh instance at mix id 0 with the same title, and finishes this one. Choosing the
        // current sort only logs the event and checks the item. The hot item is logged as
        // "trending".
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_sort_hot:
                new FilterSetEvent(getPageName(), "trending").smartId(mSmartSetId).log(getDorbevanApp());
                item.setChecked(true);
                if (!mSmartSetId.contains(":hot")) {
                    mSmartSetId = getMixSetsController().appendSortToSmartId(mSmartSetId, MixSetSort.HOT);
                    startActivityWithIntent(DorbevanIntentFactory.mixsetIntent(this, mSmartSetId, 0, (String) getTitle()), true);
                    finish();
                }
                break;
            case R.id.menu_item_sort_recent:
                new FilterSetEvent(getPageName(), "recent").smartId(mSmartSetId).log(getDorbevanApp());
                item.setChecked(true);
                if (!mSmartSetId.contains(":recent")) {
                    mSmartSetId = getMixSetsController().appendSortToSmartId(mSmartSetId, MixSetSort.RECENT);
                    startActivityWithIntent(DorbevanIntentFactory.mixsetIntent(this, mSmartSetId, 0, (String) getTitle()), true);
                    finish();
                }
                break;
            case R.id.menu_item_sort_popular:
                new FilterSetEvent(getPageName(), "popular").smartId(mSmartSetId).log(getDorbevanApp());
                item.setChecked(true);
                if (!mSmartSetId.contains(":popular")) {
                    mSmartSetId = getMixSetsController().appendSortToSmartId(mSmartSetId, MixSetSort.POPULAR);
                    startActivityWithIntent(DorbevanIntentFactory.mixsetIntent(this, mSmartSetId, 0, (String) getTitle()), true);
                    finish();
                }
                break;
            // The cast item is only logged here; super handles it.
            case R.id.media_route_menu_item:
                new CastChromecastEvent(getPageName()).log(getDorbevanApp());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public int getCurrentMixId() {
        return mCurrentMixId;
    }

    public int getEntryMixId() {
        return mEntryMixId;
    }

    /**
     * Registered listeners get each slide callback first, then the parent's own handling runs.
     */
    public void onPanelSlide(View v, float y) {
        synchronized (mSlideListenerList) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : mSlideListenerList) {
                listener.onPanelSlide(v, y);
            }
        }
        super.onPanelSlide(v, y);
    }

    public void clearPlayer() {
        mNowPlayingArt.setImageResource(android.R.color.transparent);
        mPlayerBackgroudArt.setImageResource(android.R.color.transparent);
        refreshMusicPlayerView();
    }

    @Override
    public void startPlayback(Mix mix) {
        // The mix becomes the scroll target before playback starts, and an interstitial is
        // attempted after playback begins.
        mScrollToMixId = mix.id;
        mixToPlay = mix;
        beginPlayback();
        tryToLoadFullscreenAd();
    }

    @Override
    public void scrollIfAble(String smartSetId, int mixId, boolean matchOnlyId) {
        if (mCanScroll) {
            scrollToMix(smartSetId, mixId, matchOnlyId, false);
        } else {
            mRequestedScrollToSmartSetId = smartSetId;
            mRequestedScrollToMixId = mixId;
            mRequestedScroll = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "current" and read back into mScrollTo by onCreate.
        outState.putInt("current", mViewPager.getCurrentItem());
    }

    private void createViewPager() {


        mViewPager = (EightTracksViewPager) findViewById(R.id.base_home_pager);
        // Keeps one page on each side alive, matching the centered, next and previous states that
        // updateFragmentsVisibility reports.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Stays -1 until the first selection, so that selection logs no swipe.
            int lastPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the current mix and the ad targeting for the selected page, logs the
                // swipe, notifies fragments and may start a next-page load.
                if (mMixSet != null && mMixSet.getMixes() != null) {
                    List<Mix> mixes = mMixSet.getMixes();
                    mCurrentMixId = mixes.get(position).id;

                    setAdTargetingParamsForVisibleMix(mixes.get(position).targeting_params);

                    onMixSwiped(position, mixes);
                    updateFragmentsVisibility();

                    // Check if we need to load more pages in the future
                    if (position >= mixes.size() - OFFSET_BEFORE_FIRE_LOAD_MORE &&
                        mController.canLoadMoreFuture(mSmartSetId) &&
                        !listLoadingMore) {

                        listLoadingMore = true;
                        setSupportProgressBarIndeterminateVisibility(true);
                        // Suppresses the first-load scroll, so the coming data delivery does not
                        // move the pager.
                        mShouldScroll = false;
                        mController.requestNextPage(mSmartSetId);
                    }
                }
            }

            // Logs the mix being left, or id -1 when the old position is past the end of the
            // current list. Moving to a lower position logs right, a higher one logs left, and the
            // same position logs neither.
            private void onMixSwiped(int position, List<Mix> mixes) {
                if (mixes == null) return;
                if (lastPosition != -1) {
                    Mix m = null;
                    if (lastPosition < mixes.size()) m = mixes.get(lastPosition);
                    final SwipeEvent swipeEvent = (SwipeEvent) new SwipeEvent(getPageName())
                            .mixId(m != null ? m.id : -1)
                            .smartId(mSmartSetId)
                            .pageContent("expanded mix page");

                    if (position < lastPosition) {
                        swipeEvent.right();
                    } else if (position > lastPosition) {
                        swipeEvent.left();
                    }

                    swipeEvent.log(getDorbevanApp());
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging or settling tells fragments that paging is under way; idle recomputes
                // each fragment's visibility against the new current item.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        mViewPagerScrolling = true;
                        updateFragmentsScrollState();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        mViewPagerScrolling = false;
                        updateFragmentsVisibility();
                        break;
                }
            }
        });

        mPagerAdapter = new ViewPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // Runs once, on the first layout, and then removes itself using the method name the
        // platform level supports. It enables scrolling, replays any stored scroll with the
        // comments flag, clears the stored request, and schedules the first banner.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                mCanScroll = true;
                if (mRequestedScroll) {
                    scrollToMix(mRequestedScrollToSmartSetId, mRequestedScrollToMixId, false, mShouldOpenComments);
                    mRequestedScroll = false;
                    mRequestedScrollToMixId = 0;
                    mRequestedScrollToSmartSetId = null;
                }

                // Start reverse timer to load the first ad
                scheduleAdLoad(CREATE_FIRST_AD_AFTER_MILLIS);
            }
        });


    }

    /**
     * Calls onFragmentsPaging only while mViewPagerScrolling is set.
     */
    private void updateFragmentsScrollState() {
        synchronized (mFragmentPageableVisibilityListenerList) {
            for (FragmentPageableVisibilityListener listener : mFragmentPageableVisibilityListenerList) {
                if (mViewPagerScrolling) {
                    listener.onFragmentsPaging();
                }
            }
        }
    }

    /**
     * Each listener is classified by its mix's position in the set relative to the current item.
     * With current item 5, position 5 is centered, 6 is next, 4 is previous and any other is no
     * longer visible.
     */
    private void updateFragmentsVisibility() {
        int currentPos = mViewPager.getCurrentItem();

        synchronized (mFragmentPageableVisibilityListenerList) {
            for (FragmentPageableVisibilityListener listener : mFragmentPageableVisibilityListenerList) {
                int thisPos = mController.getMixPositionInSet(mSmartSetId, listener.getFragmentId());
                if (thisPos == currentPos) {
                    listener.onFragmentCentered();
                } else if (thisPos == currentPos + 1) {
                    listener.onFragmentIsNext();
                } else if (thisPos == currentPos - 1) {
                    listener.onFragmentIsPrevious();
                } else {
                    listener.onFragmentNoLongerVisible();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the mix screen to the tracker on each start.
        getDorbevanApp().getTracker().onMixScreen();
    }

    /**
     * Page views carry the current mix id and the smart set id.
     */
    @Override
    protected EventObject getPageViewEvent() {
        return new PageViewEvent(getPageName()).mixId(mCurrentMixId).smartId(mSmartSetId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener registration here is paired with removal in onPause and onStop.
        mController.addDataChangeListener(this);
        mController.addActiveMixChangedListener(this);
        if (mAdView != null) {
            mAdView.setAdListener(new BannerAdListener());
            mAdView.resume();
        }
        final Intent i = getIntent();
        if (i != null) {
            // The smart id is read from the intent again on each resume. Without it, the activity
            // falls back to "all" with the trending title.
            mSmartSetId = i.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID");
            if (mSmartSetId == null) {
                Timber.e("Warning: MixsetActivity did not receive a Smart Set ID in the Intent Extras, this could be a programming error. Using default all");
                mSmartSetId = "all";
                mTitle = getString(R.string.trending);
            }
        }

        if (mSmartSetId != null && mPagerAdapter != null) {
            // Requests the set, whose data arrives later through onDataSetChanged, and refreshes
            // the adapter with whatever is cached now.
            mController.requestSetById(mSmartSetId);
            onMixsetUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mController.removeDataChangeListener(this);
        mController.removeActiveMixChangedListener(this);
        if (mAdView != null) {
            // Detaches the banner listener while paused, so load callbacks do not start fades;
            // onResume attaches a new one.
            mAdView.setAdListener(null);
            mAdView.pause();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the pending banner creation before the activity stops.
        stopAdCreateCallbacks();
        super.onStop();
        mController.removeDataChangeListener(this);
        mController.removeActiveMixChangedListener(this);
    }

    /**
     * Creates an adapter only if none exists, so an adapter that was just replaced is kept.
     */
    private void initDefaultViewPager() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new ViewPagerAdapter(getFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
        }
    }

    @Override
    public void onRequestSuccess(RequestId requestId) {
        super.onRequestSuccess(requestId);
    }

    /**
     * With a set id, a positive mix id and no saved position, scrolling within this set either
     * moves the pager or, when the mix is already shown and matchOnlyId is set, animates the
     * player thumbnail or scrolls that fragment to the top. A different set opens a new instance
     * for it. Otherwise, the saved position is used once and then cleared.
     */
    public void scrollToMix(final String smartSetId, final int mixId, final boolean matchOnlyId, final boolean shouldOpenComments) {

        if (smartSetId != null && mixId > 0 && mScrollTo == -1) {
            if (smartSetId.equals(mSmartSetId)) {
                int pos = mController.getMixPositionInSet(smartSetId, mixId);
                if (mViewPager.getCurrentItem() == pos && matchOnlyId) {
                    if (mPagerAdapter.getMixFragmentAt(pos).isAtEqualibriumPosition())
                        animateMixThumbnailInPlayer();
                    else
                        mPagerAdapter.getMixFragmentAt(pos).scrollToTop();
                } else {
                    // The first move uses the intent's animate flag, which defaults to false;
                    // later moves always animate.
                    mViewPager.setCurrentItem(pos, mAnimateScroll);
                    mAnimateScroll = true;
                    if (shouldOpenComments) {
                        mShouldOpenComments = false;
                        flip(mixId);
                    }
                }
            } else {
                // Another set opens in a new instance positioned on that mix, titled by the
                // controller.
                startActivityWithIntent(DorbevanIntentFactory.mixsetIntent(this, smartSetId, mixId, mController.getTitle(smartSetId)), true);
            }
        } else {
            if (mScrollTo > -1) {
                // The saved position is restored without animation.
                mViewPager.setCurrentItem(mScrollTo);
                if (shouldOpenComments) {
                    mShouldOpenComments = false;
                    flip(mixId);
                }
            }

            mScrollTo = -1;
        }
    }

    /**
     * Refreshes the pager, hides the progress spinner and allows the next load-more.
     */
    private void onMixsetUpdate() {
        mPagerAdapter.notifyDataSetChanged();
        setSupportProgressBarIndeterminateVisibility(false);
        listLoadingMore = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Closing this activity plays no transition animation.
        overridePendingTransition(0,0);
    }

    public void flip(int currentMixId) {
        Intent reviewsIntent = DorbevanIntentFactory.reviewsIntent(this, currentMixId);
        // The flip-back extra and the flip animations pair the reviews screen with this one.
        reviewsIntent.putExtra("com.8tracks.EXTRA_FLIP_BACK", true);
        startActivity(reviewsIntent);
        overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the video ad is on screen.
        if (isPrerollPlaying) {
            return;
        }

        boolean gallery = false;

        if(mPagerAdapter != null
                && mController.getActiveSmartId() != null
                && mController.getActiveMix() != null) {

            // When a mix is active, back first closes the current page's fullscreen gallery if one
            // is open, and only otherwise leaves with a fade.
            int position = mController.getMixPositionInSet(mController.getActiveSmartId(), mCurrentMixId);

            gallery = position != -1
                    && mPagerAdapter.getMixFragmentAt(mController.getMixPositionInSet(mController.getActiveSmartId(), mCurrentMixId)) != null
                    && mPagerAdapter.getMixFragmentAt(mController.getMixPositionInSet(mController.getActiveSmartId(), mCurrentMixId)).getImageGalleryInterface() != null
                    && mPagerAdapter.getMixFragmentAt(mController.getMixPositionInSet(mController.getActiveSmartId(), mCurrentMixId)).getImageGalleryInterface().isFullscreen();
            if (gallery) {
                mPagerAdapter.getMixFragmentAt(mController.getMixPositionInSet(mController.getActiveSmartId(), mCurrentMixId)).getImageGalleryInterface().hideGalleryImage();
                return;
            }
        }
        super.onBackPressed();

        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

    }

    @Override
    public void onDataSetChanged(Actions actions, Bundle extras) {
        if (actions == null) {
            return;
        }

        // Only GET_MIX_SET deliveries for this activity's own smart id change the pager; home
        // actions go to super, and NO_ACTION for this set just ends the loading state.
        if (actions.equals(Actions.GET_MIX_SET)) {
            if (mSmartSetId != null &&
                extras != null &&
                extras.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID") != null &&
                extras.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID").equals(mSmartSetId)) {

                try {
                    // A copy is built from the controller's set; when the controller has no set
                    // the constructor throws, and the callback returns without changes.
                    mMixSet = new MixSet(mController.getMixSetById(mSmartSetId));
                }catch (NullPointerException npe) {
                    Timber.e("MixSetActivity -> onDataUpdate() -> MixSet Controller returned a NULL Mixset, bailing out. This shouldn't happen.");
                    return;
                }

                // An empty list instead of null lets getCount and the position lookups see zero
                // mixes.
                if (mMixSet.mixes == null) mMixSet.mixes = new ArrayList<>();

                if ( mMixSet != null &&
                        mMixSet.getMixes() != null &&
                        mMixSet.getMixes().size() > mViewPager.getCurrentItem() &&
                        mMixSet.getMixes().get(mViewPager.getCurrentItem()) != null &&
                        mMixSet.getMixes().get(mViewPager.getCurrentItem()) != null) {

                    // Keeps the current mix id matching the page the pager shows after the data
                    // change.
                    mCurrentMixId = mMixSet.getMixes().get(mViewPager.getCurrentItem()).id;
                }
                updateFragmentsVisibility();

                // When the extras mark the active mix and the smart id starts with the listened
                // smart id, the adapter is replaced, which drops its fragment cache. Otherwise the
                // existing adapter is notified.
                final boolean isActive = extras.getBoolean("is_active_mix", false);
                if (isActive && mSmartSetId.startsWith(mController.getListenedSmartId())) {
                    mPagerAdapter = new ViewPagerAdapter(getFragmentManager());
                    mViewPager.setAdapter(mPagerAdapter);
                } else {
                    if (mPagerAdapter != null)
                        mPagerAdapter.notifyDataSetChanged();
                }

                mTitle = mController.getTitle(mSmartSetId);
                setTitle(mTitle);

                initDefaultViewPager();

                onMixsetUpdate();

                // Only the first delivery scrolls to the target mix, so later page loads keep the
                // user's position.
                if (mShouldScroll) {
                    scrollIfAble(mSmartSetId, mScrollToMixId, false);
                    mShouldScroll = false;
                }
            }
        } else if (actions.equals(Actions.GET_HOME_MOBILE)
                || actions.equals(Actions.GET_HOME_TIMELINE)
                || actions.equals(Actions.GET_HOME_SIDEBAR)
                || actions.equals(Actions.GET_HOME_SHORTCUTS)) {

            super.onDataSetChanged(actions, extras);

        } else if (actions.equals(Actions.NO_ACTION)) {
            if (extras != null
                    && extras.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID") != null
                    && extras.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID").equals(mSmartSetId)) {
                setSupportProgressBarIndeterminateVisibility(false);
                listLoadingMore = false;
            }
        }
    }

    @Override
    public void onActiveMixChanged(int oldMixId, String oldSmartSetId) {
        // Runs on the UI thread. An old id of zero or less means there was no active mix. The
        // pager follows the new active mix only when the old one was the page being shown or the
        // pager was moving.
        runOnUiThread(new Runnable() {
            public void run() {
                mPagerAdapter.notifyDataSetChanged();
                if (oldMixId <= 0) {
                    // no active mix
                    return;
                } else if (isMixVisibleToUser(oldMixId)) {
                    Mix mix = mController.getActiveMix();
                    mCurrentMixId = mix.id;
                    scrollIfAble(oldSmartSetId, mix.id, false);
                    updateFragmentsVisibility();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is ignored. Other results go to the inherited mSimpleFacebook field, only
        // when data is present and that field is set and reports a login.
        if (requestCode == 0) {
            return;
        }
        if (data != null && mSimpleFacebook != null && mSimpleFacebook.isLogin()) {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Refreshes the pages so they reflect the like.
     */
    public void onLikeMix() {
        if (mPagerAdapter != null)
            mPagerAdapter.notifyDataSetChanged();
    }


    /**
     * Caches fragments by position in a SparseArray. getMixFragmentAt goes through getItem, so it
     * returns the cached fragment, builds and caches a new one, or returns null when no mix exists
     * at that position.
     */
    protected class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final SparseArray<Fragment> mFragments = new SparseArray<>();
        private boolean mHasSetReferrer;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MixSetFragment getMixFragmentAt(int position) {
            return (MixSetFragment) getItem(position);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment mixsetFragment = mFragments.get(position);
            if (mixsetFragment == null) {
                if (mMixSet == null || mMixSet.getMixes() == null || position >= mMixSet.getMixes().size() || mMixSet.getMixes().get(position) == null)
                    return null;

                final Mix mix = mMixSet.getMixes().get(position);

                // Each fragment gets the smart id when known, its mix id and its index in the set.
                Bundle args = new Bundle();
                if (mSmartSetId != null) {
                    args.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", mSmartSetId);
                }
                args.putInt("com.dorbevan.EXTRA_MIX_ID", mix.id);
                args.putInt("index", position);
                mixsetFragment = MixSetFragment.newInstance();
                mixsetFragment.setArguments(args);
                mFragments.append(position, mixsetFragment);
            }
            return mixsetFragment;
        }

        /**
         * The page count is the mix list size, or 0 before the set arrives.
         */
        @Override
        public int getCount() {
            if (mMixSet != null && mMixSet.getMixes() != null)
                return mMixSet.getMixes().size();
            else return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the cache entry makes a later getItem for this position build a new
            // fragment.
            mFragments.delete(position);
            super.destroyItem(container, position, object);
        }
    }

    public void registerOnSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        mSlideListenerList.add(listener);
    }

    public void unregisterOnSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        mSlideListenerList.remove(listener);
    }

    public View getAdContainer() {
        return mAdContainer;
    }

    /**
     * A new listener is told its visibility state right away instead of waiting for the next page
     * change.
     */
    @Override
    public void addfragmentVisibilityListener(FragmentPageableVisibilityListener listener) {
        mFragmentPageableVisibilityListenerList.add(listener);
        updateFragmentsVisibility();
    }

    @Override
    public void removefragmentVisibilityListener(FragmentPageableVisibilityListener listener) {
        mFragmentPageableVisibilityListenerList.remove(listener);
    }

    public boolean isMixVisibleToUser(int id) {
        // While the pager is moving, any mix id counts as visible.
        return (mViewPagerScrolling || id == mCurrentMixId);
    }

    private class BannerAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A loaded banner fades in only once its container has been found.
            if (mAdContainer != null) {
                // Fade in animation
                fadeAd(0.0f, 1.0f, View.VISIBLE);
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Opening the banner is recorded as an ad click.
            getDorbevanApp().getTracker().clickAnAd();
        }
    }

    private class CreateAdRunnable implements Runnable {
        @Override
        public void run() {
            // Skips creation when ads are disabled or the activity is finishing. Otherwise it
            // replaces any previous banner with a new one and loads it with the current targeting.
            if (!getAdsController().isAdEnabled() || isFinishing()) return;
            final Environment.AdConfig adConfig = Config.currentConfiguration.AD_CONFIG;
            // A new banner clears the user's earlier close, so onAdCanBeShown may show it again.
            mAdWasHidden = false;
            if (mAdView != null) {
                mAdView.destroy();
            }

            mAdView = new PublisherAdView(MixSetActivity.this);
            mAdView.setAdUnitId(adConfig.google_banner_ad_unit);
            mAdView.setAdSizes(Utils.getBannerAdSize(MixSetActivity.this));
            mAdView.setAdListener(new BannerAdListener());

            // Views are looked up only on the first run and reused afterwards.
            if (mAdLayout == null) {
                mAdLayout = (FrameLayout) findViewById(R.id.ad_container);
            }

            if (mAdContainer == null) {
                mAdContainer = (RelativeLayout) findViewById(R.id.ad_banner_layout);
            }

            if (mAdClose == null) {
                mAdClose = (ImageButton) findViewById(R.id.close_ad_button);
            }

            if (mAdClickListener == null) {
                mAdClickListener = new AdClickListener();
            }

            mAdClose.setOnClickListener(mAdClickListener);
            // Removing the old views leaves only the new banner in the frame.
            mAdLayout.removeAllViews();
            mAdLayout.addView(mAdView);

            final Bundle adConfigBundle = getBundleForAds();
            // The banner sends the targeting bundle as custom-event network extras, unlike the
            // interstitial, which uses the AdMob adapter key.
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(CustomEventAdapter.class, adConfigBundle);

            mAdView.loadAd(builder.build());
        }
    }

    /**
     * Visibility that onAdCanBeShown restores; onAdMustBeHidden saves it and fadeAd sets it to the
     * fade's final state.
     */
    private int mLastAdVisibility = View.GONE;

    /**
     * Fades the ad container and leaves it in the given visibility state.
     */
    private void fadeAd(float from, float to, final int finalViewState) {
        final AlphaAnimation alpha = new AlphaAnimation(from, to);
        // Fades last 150 ms. The listener shows the container during the fade and posts the final
        // visibility after the fade ends.
        alpha.setDuration(150);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAdContainer.setVisibility(View.VISIBLE);
                mLastAdVisibility = finalViewState;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting applies the final visibility after the animation callback returns, so a
                // fade-out ends in GONE instead of a transparent but visible view.
                mAdContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mLastAdVisibility = finalViewState;
                        mAdContainer.setVisibility(finalViewState);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (mAdContainer != null) {
            // Forced visible so the animation can run. The listener then applies finalViewState
            // after it ends.
            mAdContainer.setVisibility(View.VISIBLE);
            mAdContainer.startAnimation(alpha);
        }
    }

    @Override
    public void onAdMustBeHidden() {
        if (mAdContainer != null) {
            // Saves the visibility that onAdCanBeShown will put back.
            mLastAdVisibility = mAdContainer.getVisibility();
            mAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdCanBeShown() {
        // Restores the banner only when ads are enabled and the user has not closed it.
        if (getAdsController().isAdEnabled() && !mAdWasHidden) {
            if (mAdContainer != null)
                mAdContainer.setVisibility(mLastAdVisibility);
        }
    }

    private class AdClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fades the banner out and marks it closed until the next banner is built.
            fadeAd(1.0f, 0f, View.GONE);
            mAdWasHidden = true;
        }
    }

    @Override
    protected Bundle getBundleForAds() {
        // Starts from the parent's bundle, adds the set's targeting, then the visible mix's
        // targeting; later putAll calls overwrite earlier ones, so mix keys win over set keys and
        // set keys over parent keys.
        final Bundle payload = super.getBundleForAds();
        payload.putAll(Utils.stringMapToBundle(getMixSetsController().getSetTargetingParamsById(mSmartSetId)));

        // If no page has been selected yet, the targeting is taken from the pager's current item
        // and cached.
        if (mAdTargetingParamsForVisibleMix == null) {
            int mixPos = mViewPager.getCurrentItem();
            if (mMixSet != null && mMixSet.getMixes() != null && mMixSet.getMixes().size() > mixPos && mMixSet.getMixes().get(mixPos) != null) {
                final Mix mix = mMixSet.getMixes().get(mixPos);
                setAdTargetingParamsForVisibleMix((mix != null) ? mix.targeting_params : null);
            }
        }

        if (mAdTargetingParamsForVisibleMix != null) {
            payload.putAll(Utils.stringMapToBundle(mAdTargetingParamsForVisibleMix));
        }
        return payload;
    }

    @Override
    public void setAdTargetingParamsForVisibleMix(final HashMap<String, String> stringHashMap) {
        mAdTargetingParamsForVisibleMix = stringHashMap;
    }

    @Override
    public String getPageName() {
        return "mix";
    }

    private void stopAdCreateCallbacks() {
        // Removes only the most recently scheduled banner creation.
        if (mHandler != null && mCreateAdRunnable != null) {
            mHandler.removeCallbacks(mCreateAdRunnable);
        }
    }

    private void scheduleAdLoad(final int delay) {
        // Cancelling the earlier task first keeps at most one banner creation pending.
        stopAdCreateCallbacks();
        mCreateAdRunnable = new CreateAdRunnable();
        mHandler.postDelayed(mCreateAdRunnable, delay);
    }

    /**
     * Handles the video ad lifecycle. A loader or manager error falls back to the network
     * interstitial. A loaded manager is registered and initialised, and is started on LOADED.
     * Pause and resume requests halt or resume music.
     */
    private class AdsLoaderListener implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

        private AdsManager manager;

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            tryToRequestNetworkInterstitial();
            if (adErrorEvent != null && adErrorEvent.getError() != null) {
                Timber.d("IMA ADS onAdErrorEvent: %s", adErrorEvent.getError().getMessage());
            }
        }

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            manager = adsManagerLoadedEvent.getAdsManager();
            manager.addAdErrorListener(this);
            manager.addAdEventListener(this);
            manager.init();
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            Timber.d("IMA ADS onAdEvent: %s", adEvent.getType());

            switch (adEvent.getType()) {
                case LOADED:
                    // Marks the video ad as loaded so the network interstitial path backs off.
                    loadedImaAd = true;
                    manager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    getPlaybackUIController().haltPlayback();
                    break;
                case CONTENT_RESUME_REQUESTED:
                    resumePlaybackDelayed();
                    break;
                case CLICKED:
                    // With no break, a click also runs the completion handling, which destroys the
                    // manager and clears the reference.
                    hideImaUiAndResumePlayback();
                case ALL_ADS_COMPLETED:
                    if (manager != null) {
                        manager.destroy();
                        manager = null;
                    }
                    break;
            }
        }
    }
}
