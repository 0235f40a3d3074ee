/*
 * Shows one mix as a parallax list: a cover image header sized so the mix card rests at a computed
 * offset, then the mix card, a sub-header and, only while this mix is the one playing, a track
 * header with numbered tracks. Application controllers feed it through listeners that are
 * registered in onResume and removed in onPause: active-mix changes, new tracks, favorite changes
 * and playback state. A floating play button is shown unless this mix is playing with controls
 * visible, and the scroll listener moves and scales it. The cover loads through Fresco, and an
 * animated cover only runs while the fragment is centered in its pager. Track and mix actions go
 * to controllers or the host activity.
 */
package com.dorbevan.ui.fragments.mixpage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;
import com.dorbevan.commons.model.User;
import com.dorbevan.controllers.FavoriteTracksController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.MixTracksController;
import com.dorbevan.controllers.cache.MemoryBoss;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.MainActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.MixSetActivityInterface;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.dialogs.PublishSettingsDialog;
import com.dorbevan.ui.dialogs.SimpleOkDialogFragment;
import com.dorbevan.ui.dialogs.TwoButtonsDialogFragment;
import com.dorbevan.ui.fragments.BaseFragment;
import com.dorbevan.ui.interfaces.FragmentPageableVisibilityListener;
import com.dorbevan.ui.interfaces.ImageGalleryInterface;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.interfaces.MixSetFragmentListener;
import com.dorbevan.ui.listeners.ActiveMixChangeListener;
import com.dorbevan.ui.listeners.AlertDialogDismissListener;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.ui.listeners.MixActionsListener;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.ui.listeners.MixListTrackActionListener;
import com.dorbevan.ui.listeners.MixTrackChangeListener;
import com.dorbevan.ui.views.ImageZoomGallery;
import com.dorbevan.ui.views.MixCardHeaderView;
import com.dorbevan.ui.views.MixCardSubHeaderView;
import com.dorbevan.ui.views.MixCardTrackHeaderView;
import com.dorbevan.ui.views.MixCardTrackView;
import com.dorbevan.ui.views.ParallaxListView;
import com.dorbevan.util.Imgix;
import com.dorbevan.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MixSetFragment extends BaseFragment implements MixListActionListener, MixActionsListener, MixTrackChangeListener, MixListTrackActionListener, ActiveMixChangeListener, SlidingUpPanelLayout.PanelSlideListener, FragmentPageableVisibilityListener {

    /**
     * Arguments are not set here; onCreate reads the smart-set id, mix id and index from
     * getArguments(), so callers must attach a Bundle before the fragment is created.
     */
    public static MixSetFragment newInstance() {
        MixSetFragment f = new MixSetFragment();
        return f;
    }

    private Context mContext;

    private Mix mMix;
    private Point mScreenSize;
    private int mActionBarHeight;
    private int mStatusBarHeight;

    private ViewGroup mRootView;
    private ParallaxListView mListView;

    private MixCardHeaderView mMixCardHeaderView;

    private ProgressBar mLoadingView;
    private ImageZoomGallery mImageZoomGallery;

    private SimpleDraweeView mImageView;
    private FrameLayout mHeaderView;
    private int mListHeight;

    /*
     * If there are more than 3 (0,1,2) then the First track Actual will have been added
     */
    private static final int LIST_SIZE_WITH_TRACKS = 3;
    /**
     * Backing list shared with mAdapter, so edits show after notifyDataSetChanged. Order is fixed:
     * index 0 mix card header, 1 sub-header, 2 track header (when present), then track rows.
     */
    private final List<ListItem> mListItems = new ArrayList<>();
    private BasicArrayAdapter mAdapter;

    private boolean mHeaderIsAdded;
    private boolean mTrackHeaderIsAdded;
    private boolean mTracksHaveBeenAdded;

    private FavoriteTracksController favoriteTracksController;
    private MixTracksController mTracksController;

    private MixSetsController mixSetsController;
    protected int mMixId;
    protected String mSmartSetId;
    private ListScrollListenerTakeTwo mListScrollListener;
    private Animatable mAnimatable;

    private FrameLayout mOverlayPlayButtonLayout;

    private final ValueAnimator fadeOutAndPlayAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);

    private int listMixCardHeaderHeight;
    private boolean mScrolledToBottom;
    private PlaybackUIController mPlaybackUIController;

    /**
     * Any favorite change only redraws the rows so the favorite state of each track view is
     * re-read. Failures and loading states change nothing on screen.
     */
    private final DataChangeListener favListener = new DataChangeListener()
    {
        @Override
        public void onDataSetChanged(final Actions attempted_action, final Bundle data)
        {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDataFetchFailed(final int errorH, final String error)
        {
            // No-op
        }

        @Override
        public void onDataSetLoading(final Actions action, final Bundle data)
        {
        }
    };

    /**
     * Rebuilds the whole track section from the controller's current list. It is skipped until
     * createMixViewsAndAdapter has added the header rows, because updateMixTracks relies on that
     * fixed row order.
     */
    @Override
    public void onNewTracks() {
        if (mAdapter != null && mHeaderIsAdded) {
            updateMixTracks();
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onNewTrack(Track track) {
        // Appends a single row only after the initial build has put tracks in place and only for
        // the mix that is playing. Numbering continues from mNumberOfTracks, so with five rows
        // already listed the new one is number 6.
        if (mHeaderIsAdded && mTracksHaveBeenAdded) {
            //New track added, since we have already added them on the initial page load
            if (mAdapter != null && mListItems.size() >= LIST_SIZE_WITH_TRACKS && mixSetsController.isThisTheCurrentMix(mMix)) {
                mListItems.add(new MixCardTrackView(getActivity(), track, MixSetFragment.this, ++mNumberOfTracks));
                mAdapter.notifyDataSetChanged();
            }


            // Auto-scrolls to the new last row only when the user was already at the bottom, as
            // recorded by onScroll. The first call after load never scrolls, and isFirstLoad is
            // cleared on it.
            if (mScrolledToBottom && mMix != null && mixSetsController.getActiveMix() != null && mixSetsController.getActiveMix().id == mMix.id) {
                if (getListView() != null && mAdapter != null && mAdapter.getCount() > 0) {
                    if (!isFirstLoad) {
                        getListView().smoothScrollToPosition(mAdapter.getCount());
                    }
                }
            }
            isFirstLoad = false;
        }
    }

    // DATA
    private int mNumberOfTracks = 1;

    @Override
    public String getPageName() {
        return "mix";
    }
    
    @Override
    public void onActiveMixChanged(final int newMixId, final String mixTitle) {
        // Nothing happens before views exist, or while the activity is finishing. The controller
        // passes the previous mix (0 for the first mix played); the new one is read from it below.
        if (mMixCardHeaderView == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // checkPlayVisibility runs whether or not an active mix exists. runOnUiThread runs the
        // header update right away when already on the UI thread, and posts it otherwise.
        final Mix newActiveMix = mixSetsController.getActiveMix();
        checkPlayVisibility();

        if (newActiveMix != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMixCardHeaderView.onNewActiveMix(newActiveMix.id);
                }
            });
        }
    }

    @Override
    protected void onGifsEnabled(boolean isAllowed) {
        // Clearing the request flag lets tryToSetMixImage build a new Fresco request that reflects
        // the new GIF setting.
        mImageHasBeenRequested = false;
        tryToSetMixImage();
    }

    /**
     * Drives the overlay play button from the scroll position: hides it once the mix card reaches
     * the status bar, and otherwise centers it in the gap above the card, shrinking it when the
     * gap is smaller than the button.
     */
    private class ListScrollListenerTakeTwo implements AbsListView.OnScrollListener
    {
        private float mPlayButtonHeight;
        private int EQ_POSITION;
        private int lastScrollPosition;
        private boolean relayoutRequested;

        /**
         * Runs from the first global layout pass, once the button has a real height. Pivot Y is 0
         * so scaling shrinks the button toward its top edge, and EQ_POSITION copies the mix card
         * header height in pixels.
         */
        public void measureViews() {
            mPlayButtonHeight = mOverlayPlayButtonLayout.getHeight();
            EQ_POSITION = listMixCardHeaderHeight;

            mOverlayPlayButtonLayout.setPivotY(0);
            mOverlayPlayButtonLayout.setPivotX(mPlayButtonHeight / 2);
            mOverlayPlayButtonLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // True when the last visible row is the last adapter row. onNewTrack uses it to decide
            // whether to follow newly added tracks.
            mScrolledToBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

            int currentScrollPosition;
            int topOfItemZero = 0;
            int topOfItemOne = 0;

            if (getListView().getChildAt(0) != null) {
                topOfItemZero = getListView().getChildAt(0).getTop();
            }

            if (getListView().getChildAt(1) != null) {
                topOfItemOne = getListView().getChildAt(1).getTop();
            }

            // Only the top of child 0 marks the scroll position. Child 1's top, which is the
            // visible top of the mix card at position 0, is the space left above the card.
            currentScrollPosition = topOfItemZero;

            // relayoutRequested forces one pass even when nothing moved, so a change to
            // mShouldShowPlay is applied on the next scroll callback caused by requestLayout.
            if (lastScrollPosition != currentScrollPosition || relayoutRequested) {
                if (relayoutRequested) {
                    relayoutRequested = false;
                }

                // Returning here skips updating lastScrollPosition, so every later callback
                // re-runs this check until the card moves back below the status bar.
                if (mMixCardHeaderView.getTop() - mStatusBarHeight <= 0) {
                    if (mOverlayPlayButtonLayout.getVisibility() == View.VISIBLE) {
                        mOverlayPlayButtonLayout.setVisibility(View.GONE);
                    }
                    return;
                }


                if (mOverlayPlayButtonLayout.getVisibility() != View.VISIBLE && mShouldShowPlay) {
                    mOverlayPlayButtonLayout.setVisibility(View.VISIBLE);
                } else if (mOverlayPlayButtonLayout.getVisibility() == View.VISIBLE && !mShouldShowPlay) {
                    mOverlayPlayButtonLayout.setVisibility(View.GONE);
                }

                float translationY = EQ_POSITION;
                if (mOverlayPlayButtonLayout.getVisibility() == View.VISIBLE && firstVisibleItem == 0) {

                    // Worked example with a 120px button: if child 1 is 300px down, the even point
                    // is 150 and translationY = 150 - 60 = 90 at full scale. At 80px the even
                    // point is 40, translationY = max(0, 40 - 40) = 0, and scale = 80/120 ≈ 0.67.
                    float threshold = Math.max(0, topOfItemOne);
                    float evenPoint = threshold / 2;

                    translationY = Math.max(0, evenPoint - (Math.min(mPlayButtonHeight, threshold))/2);

                    float scale = 1.0f;
                    if (threshold < mPlayButtonHeight) {
                        scale = threshold/ mPlayButtonHeight;
                    }

                    mOverlayPlayButtonLayout.setScaleX(scale);
                    mOverlayPlayButtonLayout.setScaleY(scale);

                    mOverlayPlayButtonLayout.setTranslationY(translationY);

                }

                lastScrollPosition = currentScrollPosition;
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

        /**
         * Scrolls only when the list is past the first position, or when item zero's top is more
         * than the header height above the list top. For example, with EQ_POSITION 480 a top of
         * -500 scrolls and -300 does not.
         */
        public void scrollToTop() {
            if ((mListView.getFirstVisiblePosition() == 0 && -lastScrollPosition > EQ_POSITION) || mListView.getFirstVisiblePosition() != 0) {
                mListView.smoothScrollToPosition(0);
            }
        }

        /**
         * Setting the flag before requestLayout lets the scroll callback triggered by the relayout
         * re-apply visibility even though the position did not change.
         */
        public void requestLayoutrefresh() {
            relayoutRequested = true;
            mListView.requestLayout();
        }
    }

    //For Animating the fragment
    @Override
    public void onFragmentCentered() {
        mFragmentIsCentered = true;
        mFragmentIsBeingPaged = false;
        if (mAnimatable != null) {
            mAnimatable.start();
        }
    }

    @Override
    public void onFragmentNoLongerVisible() {
        mFragmentIsCentered = false;
        mFragmentIsBeingPaged = false;
        if (mAnimatable != null)
        {
            mAnimatable.stop();
        }
    }

    @Override
    public void onFragmentsPaging() {
        // Only the paging flag is set, so an animation that is already running keeps running.
        // controllerListener will not start a newly loaded one while this flag is true.
        mFragmentIsBeingPaged = true;
    }

    @Override
    public void onFragmentIsNext() {
        mFragmentIsCentered = false;
        mFragmentIsBeingPaged = false;
        if (mAnimatable != null)
        {
            mAnimatable.stop();
        }
    }

    @Override
    public void onFragmentIsPrevious() {
        mFragmentIsCentered = false;
        mFragmentIsBeingPaged = false;
        if (mAnimatable != null)
        {
            mAnimatable.stop();
        }
    }

    private final Object lock = new Object();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init runs first because the mix lookup below needs mixSetsController. init also reads
        // getActivity(), so the fragment must already be attached.
        init();

        //Get data from intent extra
        mSmartSetId = getArguments().getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID");
        mMixId = getArguments().getInt("com.dorbevan.EXTRA_MIX_ID", 0);
        index = getArguments().getInt("index", 0);

        //If re-created from state, attempt to get these from savedInstanceState
        if (savedInstanceState != null) {
            mSmartSetId = savedInstanceState.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID");
            mMixId = savedInstanceState.getInt("com.dorbevan.EXTRA_MIX_ID");
            index = savedInstanceState.getInt("index");
        }

        // A null mix is only logged. update, setBackgroundImage and onMixWantsToPlayAt return
        // early on null, but the card views are still built with it.
        mMix = mixSetsController.getMix(mSmartSetId, mMixId);

        if (mMix == null) {
            Timber.e("WARNING: No Mix passed to MixsetFragment-> mMixId: %d", mMixId);
        }
    }

    private void init() {
        // init also runs on every onResume, so each resume builds a fresh callback. onPause and
        // onDestroyView remove the instance that was current at registration.
        mCallback = new MediaControllerCallback(mApp) {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                checkPlayVisibility();

            }

            @Override
            public void onMixDataChanged(Mix mix) {
                super.onMixDataChanged(mix);
                checkPlayVisibility();
            }
        };

        // The null checks keep existing references when init runs again on resume.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
        }
        if (mixSetsController == null) {
            mixSetsController = mApp.getMixSetsController();
        }
        if (mTracksController == null) {
            mTracksController = mApp.getMixTracksController();
        }
        if (favoriteTracksController == null) {
            favoriteTracksController = mApp.getFavoriteTracksController();
        }
        if (mPlaybackUIController == null) {
            mPlaybackUIController = mApp.getPlaybackUIController();
        }

        // The animator is a single final instance and init runs more than once. Removing all
        // listeners first stops each resume from stacking duplicate update and end handlers.
        fadeOutAndPlayAnimation.setDuration(350);
        fadeOutAndPlayAnimation.removeAllUpdateListeners();
        fadeOutAndPlayAnimation.removeAllListeners();
        fadeOutAndPlayAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Runs from 1.0 down to 0.0 over 350 ms and drives scale and alpha together, so
                // the button shrinks and fades at once.
                final float val = (float)animation.getAnimatedValue();

                mOverlayPlayButtonLayout.setScaleX(val);
                mOverlayPlayButtonLayout.setScaleY(val);
                mOverlayPlayButtonLayout.setAlpha(val);
            }
        });

        fadeOutAndPlayAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // Centers the vertical pivot so the fade-out shrinks toward the middle. The host
                // clears its player before the new playback starts.
                mOverlayPlayButtonLayout.setPivotY(mOverlayPlayButtonLayout.getHeight() / 2.0f);
                if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MixSetActivityInterface) {
                    ((MixSetActivityInterface)getActivity()).clearPlayer();
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Puts the pivot back to 0 because the scroll listener scales from the top edge.
                // Hiding is posted so it runs after the animator's end callback finishes.
                mOverlayPlayButtonLayout.setPivotY(0.0f);
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            hidePlayButton();
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match the ones read in onCreate, so a re-created fragment finds the same mix and
        // pager index.
        outState.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", mSmartSetId);
        outState.putInt("com.dorbevan.EXTRA_MIX_ID", mMixId);
        outState.putInt("index", index);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mScreenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(mScreenSize);

        final TypedValue tv = new TypedValue();
        mActionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        float scale = getResources().getDisplayMetrics().density;
        // The status bar height is estimated as 25dp, rounded up. For example, density 3.0 gives
        // 75px.
        mStatusBarHeight = (int) Math.ceil(25 * scale);
        // Sizes the image header before it is added, then the header is attached before the
        // adapter is set. moveToOffSet is false because the list has no layout yet; the global
        // layout listener repositions it later.
        measureViews(false);


        getListView().addParallaxedHeaderView(mHeaderView);
        getListView().setAdapter(mAdapter);

        mLoadingView.setVisibility(View.GONE);
        checkPlayVisibility();


        // The gallery is created here, so onResume's attachListeners and the
        // getImageGalleryInterface result depend on onActivityCreated having run.
        mImageZoomGallery = new ImageZoomGallery((BaseActivity)getActivity(), false);
        tryToSetMixImage();
    }

    private ParallaxListView getListView() {
        return mListView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The adapter and list items are built from scratch in onCreateView. onDestroyView clears
        // mListItems, so a re-created view does not duplicate the header rows.
        mRootView = (ViewGroup) inflater.inflate(R.layout.mix_fragment, container, false);

        mListView = (ParallaxListView) mRootView.findViewById(R.id.mix_fragment_list_view);

        mLoadingView = (ProgressBar) mRootView.findViewById(R.id.mixset_loading_progress_view);
        mLoadingView.setVisibility(View.VISIBLE);

        mOverlayPlayButtonLayout = (FrameLayout) mRootView.findViewById(R.id.overlay_play_button_layout);

        mRootView.findViewById(R.id.overlay_play_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                // Starts the fade-out, whose start callback clears the host player, then asks for
                // playback of this fragment's mix.
                fadeOutAndPlayAnimation.start();
                onMixWantsToPlayAt(index);
            }
        });

        // The listener removes itself on its first pass, then measures the button and posts
        // measureViews(true), which places the mix card at its computed offset once the list has
        // laid out.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (mListView.getHeight() > mListHeight - 2 || mListView.getHeight() < mListHeight + 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    mListScrollListener.measureViews();

                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            measureViews(true);
                        }
                    });
                }
            }
        });

        // Assigned after the layout listener is registered but before any layout pass, so it
        // exists when that listener calls measureViews on it.
        mListScrollListener = new ListScrollListenerTakeTwo();

        getListView().setOnScrollListener(mListScrollListener);
        mHeaderView = (FrameLayout) inflater.inflate(R.layout.mixset_image_layout, getListView(), false);
        mImageView = (SimpleDraweeView) mHeaderView.findViewById(R.id.mixSetImageView);

        createMixViewsAndAdapter();

        return mRootView;
    }

    /**
     * Starts at 300 so tryToSetMixImage is not blocked before measureViews runs. After measuring,
     * a value of 0 or less means no room for the image and no request is made.
     */
    private int mCalculatedOffsetFromTopOfTheList = 300;

    private int mCalculatedImageHeight;

    private static final int HEADER_VIEW_HEIGHT_DP = 160;

    private void tryToSetMixImage() {
        // At most one image request is made until onGifsEnabled clears the flag.
        if (mCalculatedOffsetFromTopOfTheList <= 0 || mImageHasBeenRequested) {
            return;
        }
        mImageHasBeenRequested = true;
        setBackgroundImage(null);
    }

    @SuppressLint("NewApi")
    private void measureViews(boolean moveToOffSet) {
        listMixCardHeaderHeight = Utils.dpToPx(HEADER_VIEW_HEIGHT_DP);
        boolean shouldShowControls = mPlaybackUIController.shouldShowControls();
        // Worked example at density 3.0: a 1920px screen minus a 75px status bar, a 168px action
        // bar and 162px (54dp) of playback controls gives 1515px. Subtracting the 480px (160dp)
        // card header leaves 1035px for both the offset and the image height.
        mListHeight = mScreenSize.y - mStatusBarHeight - mActionBarHeight - (shouldShowControls ? Utils.dpToPx(54) : 0);

        mCalculatedOffsetFromTopOfTheList = mListHeight - listMixCardHeaderHeight;

        mCalculatedImageHeight = mListHeight - listMixCardHeaderHeight;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        params.height = mCalculatedImageHeight;
        mHeaderView.setLayoutParams(params);

        if (moveToOffSet) {
            // Position 1 follows the parallax image header. Placing its top at the offset leaves
            // the cover image filling the space above the mix card. isAtEqualibriumPosition tests
            // for this exact state.
            mListView.setSelectionFromTop(1, mCalculatedOffsetFromTopOfTheList);
        }
    }



    private void update() {
        // Re-checks the play button and rebuilds the track rows in place. It is used after
        // playback is requested for this mix.
        if (mMix == null) {
            Timber.e("WARNING: No mix could be found in MixsetFragment");
            return;
        }
        checkPlayVisibility();
        if (mAdapter != null) {
            updateMixTracks();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void createMixViewsAndAdapter()
    {
        // Fills rows 0 and 1 of mListItems. The adapter wraps the same list, so later inserts and
        // removals by updateMixTracks and onNewTrack show up after notifyDataSetChanged.
        mMixCardHeaderView = new MixCardHeaderView(mContext, mMix, this, this);
        mListItems.add(mMixCardHeaderView);
        mListItems.add(new MixCardSubHeaderView(mContext, mMix, this));

        mHeaderIsAdded = true;
        mTrackHeaderIsAdded = false;
        updateMixTracks();
        mAdapter = new BasicArrayAdapter(mContext, mListItems);
    }

    private void updateMixTracks()
    {
        if (!mHeaderIsAdded) {
            return;
        }
        // X TRACKS header
        if (mixSetsController.isThisTheCurrentMix(mMix)) {
            // Old track rows are cleared before the rebuild. The header is kept and added only if
            // missing, so calling this repeatedly never duplicates rows.
            removeTracksFromList(false);

            if (!mTrackHeaderIsAdded) {
                mTrackHeaderIsAdded = true;
                mListItems.add(new MixCardTrackHeaderView(mMix.tracks_count));
            }
            final List<Track> tracks = mApp.getMixTracksController().getCurrentPlayingMixListOfTracks();
            if (tracks != null) {
                mNumberOfTracks = 0;
                // Null entries are skipped without using a number, so numbering stays consecutive.
                for (final Track t : tracks) {
                    if (t != null) {
                        mListItems.add(new MixCardTrackView(getActivity(), t, MixSetFragment.this, ++mNumberOfTracks));
                    }
                }
            }
        } else {
            removeTracksFromList(mTrackHeaderIsAdded);
            mTrackHeaderIsAdded = false;
        }

        mTracksHaveBeenAdded = true;
    }

    private void removeTracksFromList(boolean removeHeader) {
        // Walks backwards so each removal only shifts indices that were already visited. The size
        // check skips lists that hold only the card and sub-header.
        if (mListItems.size() >= LIST_SIZE_WITH_TRACKS) {
            synchronized (lock) {
                mNumberOfTracks = 0;
                for (int j = mListItems.size() - 1; j >= 0; j--) {
                    if (mListItems.get(j) instanceof MixCardTrackView) {
                        mListItems.remove(j);
                    }
                }
            }
        }

        // Runs after track rows are gone, so index 2 is the track header. For example, [card, sub,
        // trackHeader, t1, t2] becomes [card, sub, trackHeader], then [card, sub].
        if (removeHeader && mListItems.size() > LIST_SIZE_WITH_TRACKS - 1) {
            mListItems.remove(LIST_SIZE_WITH_TRACKS - 1);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Detaching the adapter before clearing the shared list keeps the list from drawing rows
        // that no longer exist. Clearing the image view drops references to the loaded cover.
        getListView().setAdapter(null);
        mListItems.clear();

        if (mImageView != null) {
            if (mImageView.getBackground() != null) {
                mImageView.getBackground().setCallback(null);
            }

            mImageView.setImageBitmap(null);
            mImageView.setImageDrawable(null);
        }

        super.onDestroyView();

        // The same listeners are removed in onPause. Removing them again here covers the destroy
        // path.
        favoriteTracksController.removeDataChangeListener(favListener);
        mPlaybackUIController.removeUpdateInterface(mCallback);
        mTracksController.removeDataChangeListener(this);
        mixSetsController.removeActiveMixChangedListener(this);
    }

    private MediaControllerCallback mCallback;

    @Override
    public void onResume()
    {
        super.onResume();
        init();
        /* Add mixChangeListener */
        favoriteTracksController.addDataChangeListener(favListener);
        mTracksController.addDataChangeListener(this);
        mixSetsController.addActiveMixChangedListener(this);

        mPlaybackUIController.addUpdateInterface(mCallback);

        ((MixSetFragmentListener)getActivity()).addfragmentVisibilityListener(this);
        ((MixSetFragmentListener)getActivity()).registerOnSlideListener(this);
        mImageZoomGallery.attachListeners();

        // Rebuilds the track rows because playback may have switched mixes while the fragment was
        // paused.
        updateMixTracks();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mMixCardHeaderView.onFragmentBecameVisible();

        checkPlayVisibility();

        if (mMix != null) {
            // Re-applies the liked state, which may have changed on another screen while paused.
            mMixCardHeaderView.setLikedMixAs(mMix.liked_by_current_user);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        //Remove mixChangeListener
        favoriteTracksController.removeDataChangeListener(favListener);
        mTracksController.removeDataChangeListener(this);
        mixSetsController.removeActiveMixChangedListener(this);
        mPlaybackUIController.removeUpdateInterface(mCallback);
        ((MixSetFragmentListener)getActivity()).removefragmentVisibilityListener(this);
        ((MixSetFragmentListener)getActivity()).unregisterOnSlideListener(this);
        mImageZoomGallery.detachListeners();
    }

    /**
     * The fragment registers as a slide listener in onResume, but panel movement changes nothing
     * here.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }

    /**
     * Position of this fragment in the host pager. It is passed to onMixWantsToPlayAt and saved
     * with the mix ids.
     */
    private int index;

    private void setBackgroundImage(ImageRequest lowRes) {

        // Needs screen size from onActivityCreated. Without the mix or with a zero dimension, no
        // request is built.
        if (mMix == null || mScreenSize.x == 0 || mScreenSize.y == 0) {
            return;
        }

        final Imgix imgix = Imgix.build(mApp, mMix.cover_urls, 400);

        if (imgix == null || mImageView == null) {
            return;
        }

        // GIFs play only if memory allows and the user preference is on. An animated cover then
        // falls back to its static frame.
        final boolean allowGifs = MemoryBoss.shouldAllowGifs() && mPreferenceManager.getBooleanPreference(R.string.show_gifs_pref_key);

        final boolean isAnimatedGif = imgix.getIsAnimated() && allowGifs;

        final ImageRequest staticRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgix.forceStatic().toString())).build();
        final ImageRequest finalImageReques = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgix.toString())).build();

        // Reusing the old controller lets Fresco swap the image on the same view. The listener
        // records the Animatable so pager callbacks can start and stop it.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(mImageView.getController());

        builder = builder.setControllerListener(controllerListener);

        builder.setLowResImageRequest(lowRes);

        // Three cases: an animated cover with GIFs blocked loads the static frame, a still image
        // loads its normal URL, and an allowed animated cover loads the animated URL and gives the
        // gallery the static frame too.
        if (imgix.getIsAnimated() && !isAnimatedGif) {
            //Static
            builder.setImageRequest(staticRequest);
        } else {
            builder.setImageRequest(finalImageReques);
            if (imgix.getIsAnimated()) {
                mImageZoomGallery.setStaticRequest(staticRequest);
            }
        }

        if (lowRes != null) {
            builder.setLowResImageRequest(lowRes);
        }

        mImageView.setController(builder.build());
        // The zoom gallery always gets the full request, even when the header shows only the
        // static frame.
        mImageZoomGallery.initialise(mImageView, finalImageReques);
    }

    private final ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(
                String id,
                @Nullable ImageInfo imageInfo,
                @Nullable Animatable animatable) {

            // Stored even when not started, so onFragmentCentered can start it later. Starting
            // waits until the fragment is centered and not mid-page.
            mAnimatable = animatable;

            if (mAnimatable != null && mFragmentIsCentered && !mFragmentIsBeingPaged) {
                mAnimatable.start();
            }
        }
    };

    private void showPlayButton() {
        // Posted to the button view so it runs on the UI thread after pending work. It only sets
        // the flag; the scroll listener applies visibility on the relayout it requests.
        mOverlayPlayButtonLayout.post(new Runnable() {
            @Override
            public void run() {
                mShouldShowPlay = true;
                mListScrollListener.requestLayoutrefresh();
            }
        });
    }

    private void hidePlayButton() {
        mOverlayPlayButtonLayout.post(new Runnable() {
            @Override
            public void run() {
                mShouldShowPlay = false;
                mListScrollListener.requestLayoutrefresh();
            }
        });
    }

    private void checkPlayVisibility() {
        // The overlay button is hidden only when this mix is current and the playback controls are
        // showing. In every other case it is shown so the user can start this mix.
        if (mixSetsController.isThisTheCurrentMix(mMix) && mPlaybackUIController.shouldShowControls()) {
            hidePlayButton();
        } else {
            showPlayButton();
        }
    }

    @Override
    public void onMixSelectedAt(final int index)
    {
    }

    @Override
    public void onMixWantsToPlayAt(final int i)
    {
        if (mMix == null) {
            return;
        }
        // A mix without a smart-set id takes this fragment's id, so playback knows which set the
        // mix came from.
        if (mMix.smartSetId == null || mMix.smartSetId.equals(""))
            mMix.smartSetId = mSmartSetId;

        if (getActivity() instanceof MixSetActivityInterface) {
            ((MixSetActivityInterface)getActivity()).startPlayback(mMix);
        }

        if (getActivity() != null) {
            // update re-evaluates the play button and rebuilds the track rows now that this mix
            // may be current.
            update();
        }
    }

    @Override
    public void onTagClicked(String tag) {
        // Opens search filtered by the tapped tag, using the fragment's slide-in transition.
        Intent searchIntent = DorbevanIntentFactory.searchIntent(getContext());
        searchIntent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", tag);
        searchIntent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_NAME", "2");
        startActivityWithIntent(searchIntent, true);
    }

    private boolean isFirstLoad = true;

    @Override
    public void onTrackFavorited(final Track track)
    {
        // Logged-out users only see a login dialog. The null track check comes after it, so the
        // dialog shows even for a null track.
        if (!mApp.getAppData().loggedIn) {
            final SimpleOkDialogFragment dialog = SimpleOkDialogFragment.newInstance(getActivity(),
                    R.string.login_required_fav, R.string.login_required);
            dialog.show(getActivity().getFragmentManager(), "dialog");
            return;
        }

        if (track == null) {
            return;
        }

        // The share prompt applies only when favoriting, not unfavoriting. It is switched off
        // before the user answers, so it appears at most once. It needs a connected Facebook user
        // with an id who hasn't set permissions explicitly.
        if (favoriteTracksController.shouldPromptShare() && !track.faved_by_current_user) {
            favoriteTracksController.turnOffSharingActivityDialogForever();
            final User user = mApp.getAppData().currentUser;
            if (user.getConnectedFacebookUser() != null && user.getConnectedFacebookUser().id != null && !user.getConnectedFacebookUser().explicitly_set_permissions) {
                final TwoButtonsDialogFragment dialog = new TwoButtonsDialogFragment().setTitle(getString(R.string.fav_a_track)).setMessage(mApp.getString(R.string.decide_what_to_share)).setListener(new AlertDialogDismissListener() {

                    @Override
                    public void onPositive()
                    {
                        // The positive answer opens publish settings with every option checked.
                        // Only the negative answer sends the favorite request.
                        final PublishSettingsDialog settings = PublishSettingsDialog.newInstance();
                        settings.setCheckAll(true);
                        settings.show(getActivity().getFragmentManager(), "dialog");
                    }

                    @Override
                    public void onNegative()
                    {
                        executeFavTrack(track);
                    }
                });

                dialog.show(getActivity().getFragmentManager(), "dialogfav");
                mApp.getTracker().onFacebookPublishPrompt();
            }
            else {
                executeFavTrack(track);
            }
        }
        else {
            executeFavTrack(track);
        }

    }

    /**
     * Tracks the favorite and sends the request to toggle the track's favorite state
     *
     * @param track
     */
    private void executeFavTrack(Track track)
    {
        // Analytics record only new favorites. Unfavoriting goes straight to the toggle request.
        if (!track.faved_by_current_user) {
            mApp.getTracker().favoritedTrack();
            mApp.getKahunaEventsController();
        }

        favoriteTracksController.toggleFavTrack(track, new E8Callback<Track>()
        {
            @Override
            public void success(final Track track1, final int mStatusCode)
            {
                // Any status other than 200 flips the flag back with XOR. For example, true ^ true
                // gives false, undoing the toggle, and the rows redraw.
                if (mStatusCode != 200) {
                    // Revert values on failure
                    track1.faved_by_current_user   ^= true;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onTrackBuy(final Track track)
    {
        try {
            mApp.getTracker().clickBuy("googleplay");
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // Searches the music store by track name and performer, URL-encoded into the query.
            // mContext is the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an
            // activity from it. With no handler the exception is caught and nothing happens.
            browserIntent.setData(Uri.parse(String.format("http://play.google.com/store/search?c=music&q=%s", Uri.encode(track.name + " " + track.performer))));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(browserIntent);
        }
        catch (final ActivityNotFoundException e) {   }
    }

    /**
     * Returns the text after the "sc-" prefix and null for any id without it. For example,
     * "sc-12345" gives "12345" and "sc-" gives an empty string.
     */
    private String getSoundCloudID(final String itemId)
    {
        String id = null;

        if (TextUtils.isEmpty(itemId)) {
            return null;
        }

        if (itemId.startsWith("sc-")) {
            id = itemId.substring("sc-".length());
        }

        return id;
    }

    @Override
    public void onSoundCloudClick(final Track track)
    {
        // The extracted id is only a gate. The browser opens track.buy_link, and only for ids with
        // the prefix and text after it.
        if (TextUtils.isEmpty(track.uid)) {
            return;
        }

        if (TextUtils.isEmpty(getSoundCloudID(track.uid))) {
            return;
        }

        mApp.getTracker().clickBuy("soundcloud");
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(track.buy_link));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(browserIntent);
    }

    @Override
    public void startActivityWithIntent(Intent intent, Boolean closeFragment)
    {
        // closeFragment is not read. Every launch goes through the hosting activity with the
        // slide-from-right transition.
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
    }


    /**
     * Liking goes through the host cast to MainActivity. A MixSetActivity host is also told so it
     * can update its own state.
     */
    @Override
    public void onLike() {
        ((MainActivity)getActivity()).likeMix(mMix);

        if (getActivity() instanceof MixSetActivity) {
            ((MixSetActivity)getActivity()).onLikeMix();
        }

    }

    @Override
    public void onShare() {
        ((MainActivity)getActivity()).shareMix(mMix, getPageName());
    }

    @Override
    public void onSimilar() {
        ((MainActivity)getActivity()).queueSimilarMix(mMix);
    }

    /**
     * The host must be a MixSetActivity. It flips to the review view for this mix id.
     */
    @Override
    public void onReviews() {
        ((MixSetActivity)getActivity()).flip(mMixId);
    }

    /**
     * Desired visibility of the overlay play button. It is written only by the posted show and
     * hide runnables and read by the scroll listener.
     */
    private boolean mShouldShowPlay;

    private volatile boolean mImageHasBeenRequested = false;

    private boolean mFragmentIsCentered;

    private boolean mFragmentIsBeingPaged;

    /**
     * True only when the first position is showing and the mix card's top equals the offset
     * computed in measureViews, which is where measureViews(true) placed it.
     */
    public boolean isAtEqualibriumPosition() {
        return mListView != null && mListView.getChildAt(1) != null && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(1).getTop() == mCalculatedOffsetFromTopOfTheList;
    }

    /**
     * Does nothing before onCreateView has created the scroll listener.
     */
    public void scrollToTop() {
        if (mListScrollListener != null) {
            mListScrollListener.scrollToTop();
        }
    }

    @Override
    public int getFragmentId() {
        return mMixId;
    }

    /**
     * Null until onActivityCreated has created the gallery.
     */
    public ImageGalleryInterface getImageGalleryInterface() {
        return mImageZoomGallery;
    }
}
