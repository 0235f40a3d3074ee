/*
 * A scrolling gallery of mixes with a title and tag line that follow the item at the centre. init
 * inflates the layout, binds the child views and plugs a MixGalleryAdapter and
 * GalleryLayoutManager into the recycler. The recycler reports motion and position changes back
 * through GalleryMovementListener. Each position change updates the texts, notifies the scroll
 * listener and records the adapter's selected position. Playback state reaches the adapter through
 * mCallback, which attachListeners registers and removeListeners unregisters.
 */
package com.dorbevan.ui.views.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.coms.R;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.ui.fonts.FontProvider;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.ui.views.recycler.GalleryRecyclerView;
import com.dorbevan.util.CustomViewUtil;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import timber.log.Timber;

public class GalleryView extends RelativeLayout implements GalleryRecyclerView.GalleryMovementListener {
    @Bind(R.id.majorGalleryRecyclerView)
    GalleryRecyclerView mRecyclerView;
    @Bind(R.id.majorGalleryTitle)
    TextView mMixTitle;
    @Bind(R.id.majorGalleryTags)
    TextView mMixTags;
    private MixGalleryAdapter mAdapter;
    private OnMixStartListener mOnMixStartListener;
    private OnMixScrollListener mOnMixScrollListener;
    /**
     * Hash from the previous updateMixes call; a matching hash keeps the selection instead of
     * recentring.
     */
    private String mLastMixListHash;
    /**
     * A null mix turns the adapter's controls off, and the visible rows are redrawn to show the
     * change.
     */
    final MediaControllerCallback mCallback = new MediaControllerCallback(DorbevanApp.getInstance()) {
        @Override
        public void onMixDataChanged(Mix mix) {
            super.onMixDataChanged(mix);
            mAdapter.setShowControls(mix != null);
            mAdapter.invalidateVisibleViews(mRecyclerView);
        }
    };

    public enum Direction {left, right, stationary}

    public GalleryView(Context context) {
        super(context);
        init();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Skipped in a layout editor preview, so the bound fields and mAdapter stay null there.
        if (!isInEditMode()) {
            CustomViewUtil.inflateAndBindView(this, R.layout.v_gallery);
            FontProvider.setFont(FontProvider.Font.BLACK, mMixTitle);
            FontProvider.setFont(FontProvider.Font.REGULAR, mMixTags);
            initAdapter();
            initRecyclerView();
        }
    }

    /**
     * setData gets the current selection and returns a position. If the hash matches the previous
     * call, that position becomes the selection; otherwise, including the first call, the gallery
     * jumps to fallbackCenter without smooth scrolling. The hash is stored last so that the
     * comparison sees the previous value.
     */
    public void updateMixes(@NonNull List<Mix> mixes, String mixListHash, int fallbackCenter) {
        int offsetCenteredPosition = mAdapter.setData(mixes, mAdapter.getSelectedPosition());
        if (mLastMixListHash != null && mLastMixListHash.equals(mixListHash)) {
            Timber.tag("gallery update").v("same mix lists, trying to keep track of where we were. Supposedly %d", offsetCenteredPosition);
            mAdapter.setSelectedPosition(offsetCenteredPosition);
        } else {
            Timber.tag("gallery update").v("different mix lists, falling back to provided center point, %d", fallbackCenter);
            scrollToPosition(fallbackCenter, false);
        }
        mAdapter.invalidateVisibleViews(mRecyclerView);
        mLastMixListHash = mixListHash;
    }

    public int getCurrentViewPosition() {
        return mRecyclerView.getChildAdapterPosition(getCurrentView());
    }

    public View getCurrentView() {
        // Hit-tests the recycler's midpoint; the result is null when no child lies there.
        return mRecyclerView.findChildViewUnder(((float) mRecyclerView.getWidth()) / 2, ((float) mRecyclerView.getHeight()) / 2);
    }


    public Mix getMixAtPosition(int position) {
        return mAdapter.getMixAt(position);
    }

    /**
     * Direction compares against the centred position before scrolling: moving from 3 to 5 gives
     * left, and from 3 to 1 gives right. onPositionChanged runs even when the position is out of
     * range and no scroll happened.
     */
    public void scrollToPosition(int position, boolean smoothScroll) {
        Direction direction;
        if (position > getCenteredPosition()) {
            direction = Direction.left;
        } else if (getCenteredPosition() > position) {
            direction = Direction.right;
        } else {
            direction = Direction.stationary;
        }
        if (position < mAdapter.getData().size()) {
            // A jump from 0 to 20 is instant even when smoothScroll is requested.
            if (smoothScroll && Math.abs(position - getCenteredPosition()) <= 15) { // We don't want too much smooth scrolling
                mRecyclerView.smoothScrollToPosition(position);
            } else {
                mRecyclerView.scrollToPosition(position);
            }
        } else {
            Timber.e("Cannot scroll to position outside data set (wanted to scroll to %d when data is %d long)", position, mAdapter.getData().size());
        }
        onPositionChanged(position, direction);
    }

    public int getCenteredPosition() {
        // Hit-tests this layout's own midpoint and clamps a negative result, where no child was
        // found, to 0. An empty gallery or a gap between items therefore reports position 0.
        int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.findChildViewUnder(((float) getWidth()) / 2, ((float) getHeight()) / 2));
        if (position < 0) {
            position = 0;
        }
        return position;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        // Also set on the recycler, because touches the recycler consumes never reach this
        // layout's listener.
        mRecyclerView.setOnTouchListener(listener);
    }

    private void initAdapter() {
        mAdapter = new MixGalleryAdapter();
        mAdapter.setOnItemClickListener(new MixGalleryAdapter.MixGalleryListener() {
            @Override
            public void onMixClick(Mix mix) {
                int currentPosition = getCurrentViewPosition();
                List<Mix> mixList = mAdapter.getData();
                if (currentPosition >= 0 && currentPosition < mixList.size()) {
                    Mix centeredMix = mixList.get(currentPosition);
                    if (centeredMix.equals(mix)) {
                        if (mOnMixStartListener != null) {
                            mOnMixStartListener.onMixStart(mix);
                        }
                    } else {
                        scrollToPosition(mixList.indexOf(mix), true);
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.setMovementListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        mRecyclerView.setLayoutManager(new GalleryLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new FadeInAnimator());
    }

    /**
     * Primes the adapter with the current control visibility, so the rows are right before the
     * first callback arrives.
     */
    public void attachListeners(DorbevanApp mApp) {
        mApp.getPlaybackUIController().addUpdateInterface(mCallback);
        mAdapter.setShowControls(mApp.getPlaybackUIController().shouldShowControls());
        mAdapter.invalidateVisibleViews(mRecyclerView);
    }

    public void removeListeners(DorbevanApp mApp) {
        mApp.getPlaybackUIController().removeUpdateInterface(mCallback);
    }

    public void setOnMixStartListener(OnMixStartListener listener) {
        mOnMixStartListener = listener;
    }

    public void setOnMixScrollListener(OnMixScrollListener listener) {
        mOnMixScrollListener = listener;
    }

    @Override
    public void onMoveStateChanged(boolean moving) {
        // Redraws the visible rows so they pick up the new moving flag.
        mAdapter.setMoving(moving);
        mAdapter.invalidateVisibleViews(mRecyclerView);
    }

    @Override
    public void onPositionChanged(int position, Direction direction) {
        Mix mix = mAdapter.getMixAt(position);
        if (mix != null) {
            mMixTitle.setText(mix.name);
            // Commas become double spaces, so "house,disco" shows as "house  disco". An
            // out-of-range position gives a null mix and leaves the old text in place.
            mMixTags.setText(mix.tag_list_cache.replace(",", "  "));
        }
        if (mOnMixScrollListener != null) {
            mOnMixScrollListener.onMixScroll(position, direction);
        }
        mAdapter.setSelectedPosition(position);
    }


    public interface OnMixStartListener {
        void onMixStart(Mix mix);
    }

    public interface OnMixScrollListener {
        void onMixScroll(int newPosition, Direction direction);
    }

}
