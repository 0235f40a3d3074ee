/*
 * Shows a compound timeline view: a snapping mix gallery with the centred mix's title and tags,
 * and an empty view when there is no data. The injected presenter pushes data in through the
 * ITimelineView callbacks. GalleryRecyclerView reports user scrolls back through
 * GalleryMovementListener. Every position change, from a user scroll, a programmatic scroll or a
 * full load, goes through onPositionChanged. That method updates the labels, forwards the scroll
 * to the presenter and asks for more past or future data near either edge. resume and pause attach
 * and detach the presenter and the playback callback as a pair.
 */
package com.dorbevan.timeline.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.timeline.presenter.ITimelinePresenter;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.views.InjectableFrameLayout;
import com.dorbevan.ui.views.gallery.GalleryLayoutManager;
import com.dorbevan.ui.views.gallery.MixGalleryAdapter;
import com.dorbevan.util.CustomViewUtil;

import java.util.List;

import javax.inject.Inject;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import timber.log.Timber;

public class TimelineView extends InjectableFrameLayout implements ITimelineView, GalleryRecyclerView.GalleryMovementListener {

    /**
     * Jumps further than this many items skip the animation and scroll instantly.
     */
    private static final int MAX_SMOOTH_SCROLL_DIST = 15;

    @BindView(R.id.recycler_view)
    GalleryRecyclerView recyclerView;
    @BindView(R.id.mix_title)
    TextView mixTitle;
    @BindView(R.id.mix_tags)
    TextView mixTags;
    @BindView(R.id.home_gallery_title_tv)
    TextView timelineTitle;
    @BindView(R.id.gallery_empty)
    View emptyView;

    @Inject
    DorbevanApp app;

    @Inject
    ITimelinePresenter presenter;

    private MixGalleryAdapter mAdapter;
    private MediaControllerCallback mCallback;

    public TimelineView(Context context) {
        super(context);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Skipped in the layout editor, so inflation, binding and fonts run only at runtime.
     * initAdapter must come before initRecyclerView, which throws when no adapter exists.
     */
    private void init() {
        if (!isInEditMode()) {
            CustomViewUtil.inflateAndBindView(this, R.layout.gallery_view_layout);

            FontProvider.setFont(FontProvider.Font.BLACK, mixTitle);
            FontProvider.setFont(FontProvider.Font.REGULAR, mixTags);
            FontProvider.setFont(FontProvider.Font.BOLD, timelineTitle);

            initAdapter();
            initRecyclerView();

            mCallback = new MediaControllerCallback(getContext()) {
                @Override
                public void onMixDataChanged(Mix mix) {
                    super.onMixDataChanged(mix);
                    // Controls are shown only while a mix is loaded, and visible items are
                    // refreshed so they reflect it at once.
                    mAdapter.setShowControls(mix != null);
                    mAdapter.invalidateVisibleViews(recyclerView);
                }
            };
        }
    }

    @Override
    public void onPastLoaded(List<Mix> newData) {
        mAdapter.prependMixes(newData);
        // New items go in at index 0, so every existing item shifts up by newData.size().
        mAdapter.notifyItemRangeInserted(0, newData.size());
    }

    @Override
    public void onFutureLoaded(List<Mix> newData) {
        // Read before appending, so the notified range covers only the new items. Example: 20
        // items plus 5 notifies positions 20 to 24.
        int startPosition = mAdapter.getItemCount();
        mAdapter.appendMixes(newData);
        mAdapter.notifyItemRangeInserted(startPosition, newData.size());
    }

    @Override
    public void onTimelineLoaded(List<Mix> newData) {
        mAdapter.setMixes(newData);
        mAdapter.notifyDataSetChanged();
        int centerPosition = presenter.getBisectPosition();
        // A jump like this produces no DRAGGING to SETTLING transition, so the gallery never
        // reports it. The position is reported by hand on the next line.
        recyclerView.scrollToPosition(centerPosition);
        onPositionChanged(centerPosition, ITimelineView.STATIONARY);
        if (mAdapter.getItemCount() > 0) {
            showTimeline();
        } else {
            showEmptyView();
        }
    }

    private void showTimeline() {
        timelineTitle.setVisibility(VISIBLE);
        mixTitle.setVisibility(VISIBLE);
        mixTags.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    private void showEmptyView() {
        timelineTitle.setVisibility(GONE);
        mixTitle.setVisibility(GONE);
        mixTags.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        timelineTitle.setText(charSequence);
    }

    public int getCurrentViewPosition() {
        return recyclerView.getChildAdapterPosition(getCurrentView());
    }

    public View getCurrentView() {
        return recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, recyclerView.getHeight() / 2f);
    }

    /**
     * Computes the direction before scrolling, while the old centre is still in place. Smooth
     * scrolling is used only within MAX_SMOOTH_SCROLL_DIST items. The new position is reported
     * because programmatic scrolls are not reported by the gallery.
     */
    public void scrollToPosition(int position, boolean smoothScroll) {

        @TimelineView.Direction int direction = position > getCenteredPosition() ? TimelineView.LEFT : getCenteredPosition() > position ? TimelineView.RIGHT : TimelineView.STATIONARY;
        if (position < mAdapter.getItemCount()) {
            if (smoothScroll && Math.abs(position - getCenteredPosition()) <= MAX_SMOOTH_SCROLL_DIST) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        } else {
            Timber.e("Cannot scroll to position outside data set (wanted to scroll to %d when data is %d long)",
                    position, mAdapter.getItemCount());
        }
        onPositionChanged(position, direction);
    }

    public int getCenteredPosition() {
        int centeredPosition = recyclerView.getChildAdapterPosition(recyclerView.findChildViewUnder(getWidth() / 2f, getHeight() / 2f));
        // If nothing is centered (perhaps because the RV was empty) return zero so no index errors occur
        if (centeredPosition < 0) {
            centeredPosition = 0;
        }
        return centeredPosition;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        // Forwarded so touches that the gallery consumes still reach the listener.
        recyclerView.setOnTouchListener(listener);
    }

    private void initAdapter() {
        mAdapter = new MixGalleryAdapter();
        mAdapter.setOnItemClickListener(new MixGalleryAdapter.MixGalleryListener() {
            @Override
            public void onMixClick(Mix mix, int position) {
                int centerPosition = getCurrentViewPosition();
                List<Mix> mixList = mAdapter.getMixes();
                if (centerPosition >= 0 && centerPosition < mixList.size()) {
                    if (mixList.get(centerPosition).equals(mix)) {
                        if (presenter != null)
                            presenter.getOnMixStartListener().onMixStart(mix);
                    } else {
                        scrollToPosition(position, true);
                    }
                }
            }
        });
    }

    private void initRecyclerView() {

        if (mAdapter == null) {
            throw new IllegalStateException("Adapter was not initialized");
        }

        recyclerView.setMovementListener(this);
        recyclerView.setHasFixedSize(true);
        // Paging slop sets the distance a touch must move before RecyclerView treats it as a
        // scroll.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setLayoutManager(new GalleryLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new FadeInAnimator());
    }

    /**
     * Syncs the show-controls state at registration, because the callback only reacts to later
     * changes.
     */
    public void attachListeners(DorbevanApp app) {
        app.getPlaybackUIController().addUpdateInterface(mCallback);
        mAdapter.setShowControls(app.getPlaybackUIController().shouldShowControls());
        mAdapter.invalidateVisibleViews(recyclerView);
    }

    public void removeListeners(DorbevanApp app) {
        app.getPlaybackUIController().removeUpdateInterface(mCallback);
    }

    public void ultrasoftUpdateTimeline() {
        if (presenter != null)
            presenter.requestTimeline(ITimelinePresenter.FETCH_ULTRASOFT);
    }

    public void softUpdateTimeline() {
        if (presenter != null)
            presenter.requestTimeline(ITimelinePresenter.FETCH_SOFT);
    }

    public void hardUpdateTimeline() {
        if (presenter != null)
            presenter.requestTimeline(ITimelinePresenter.FETCH_HARD);
    }

    @Override
    public void onMoveStateChanged(boolean moving) {
        mAdapter.setMoving(moving);
        mAdapter.invalidateVisibleViews(recyclerView);
    }

    /**
     * Single path for position changes. The end check runs first, so at most one of the two load
     * requests is made per call.
     */
    @Override
    public void onPositionChanged(int position, @Direction int direction) {
        Mix mix = mAdapter.getMixAt(position);
        if (mix != null) {
            mixTitle.setText(mix.name);
            // Comma-separated tags are shown separated by two spaces: "a,b" becomes "a  b".
            mixTags.setText(mix.tag_list_cache.replace(",", "  "));
        }
        if (presenter != null) {
            presenter.getOnMixScrollListener().onMixScroll(position, direction);

            if (isNearingEnd(position, direction)) {
                presenter.requestMoreFuture();
            } else if (isNearingStart(position, direction)) {
                presenter.requestMorePast();
            }
        }

        // Runs even without a presenter, so the selection always follows the reported position.
        mAdapter.setSelectedPosition(position);
    }

    @Override
    public void onLaunchMix(MixSet mixSet, Mix mix, boolean showNowPlaying) {
        Intent i = DorbevanIntentFactory.mixsetIntent(getContext(), mix.smartSetId, mix.id,
                mixSet.relative_name, showNowPlaying);
        // Sets a boolean extra to false under a fixed key before the activity starts.
        i.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
        getActivity().startActivity(i);
        getActivity().overridePendingTransition(R.anim.abc_grow_fade_in_from_bottom,
                R.anim.abc_fade_out);
    }

    /**
     * Asks for more future data only when the adapter reports the position as near the last item,
     * and the user is either moving toward higher positions or resting on the very last index.
     */
    private boolean isNearingEnd(int position, @Direction int direction) {
        boolean isStationary = direction == TimelineView.STATIONARY;
        boolean isAtEnd = position == mAdapter.getItemCount() - 1;
        boolean movingLeft = direction == TimelineView.LEFT;
        boolean isNearingEnd = mAdapter.isNearLast(position);
        return ((isStationary && isAtEnd) || movingLeft) && isNearingEnd;
    }

    /**
     * The mirror of isNearingEnd: moving toward lower positions, or resting on index 0, while the
     * adapter reports the position as near the first item.
     */
    private boolean isNearingStart(int position, @Direction int direction) {
        boolean movingRight = direction == TimelineView.RIGHT;
        boolean isStationary = direction == TimelineView.STATIONARY;
        boolean isAtBeginning = position == 0;
        boolean isNearingStart = mAdapter.isNearFirst(position);
        return (movingRight || (isStationary && isAtBeginning)) && isNearingStart;
    }

    public void resume() {
        if (presenter != null) {
            presenter.attachView(this);
        }
        attachListeners(app);
    }

    public void pause() {
        if (presenter != null) {
            presenter.detachView();
        }
        removeListeners(app);
    }
}
