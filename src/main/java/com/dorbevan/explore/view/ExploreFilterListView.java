/*
 * Shows the tags page of the explore screen. It has a flow layout of tappable tag chips inside a
 * scroll view, plus a horizontal gallery of the current mix set with text fields for the centred
 * mix's title and tags. Tag taps, clamped scrolls of the tag list and the gallery nearing its end
 * call the injected presenter's selectFilter, requestMoreTags and requestMoreMixes. Results arrive
 * through the hosting activity in onUpdateFilters, onSearchResult, onUpdateMixSet and
 * onNewMixSetPage, and through two loading-state setters. mCurrentSmartId keeps the last mix set's
 * id so that tapping the centred mix can look the set up in MixSetsController and open it.
 */
package com.dorbevan.explore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination2;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.explore.model.AlgoliaTag;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.model.response.AlgoliaResponse;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.explore.view.factory.ExploreTagViewFactory;
import com.dorbevan.timeline.view.GalleryRecyclerView;
import com.dorbevan.timeline.view.ITimelineView;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.views.FlowLayout;
import com.dorbevan.ui.views.ObservableScrollView;
import com.dorbevan.ui.views.gallery.GalleryLayoutManager;
import com.dorbevan.ui.views.gallery.MixGalleryAdapter;
import com.dorbevan.util.CustomViewUtil;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import timber.log.Timber;

public class ExploreFilterListView extends FrameLayout implements GalleryRecyclerView.GalleryMovementListener {

    /**
     * Counted in adapter items: a user tap within 15 items of the centre scrolls smoothly, and a
     * farther one jumps.
     */
    private static final int MAX_SMOOTH_SCROLL_DIST = 15;
    @BindView(R.id.mix_set_gallery) GalleryRecyclerView mixGalleryView;
    @BindView(R.id.filters_grid) FlowLayout tagsContainer;
    @BindView(R.id.mix_tags) TextView mixTags;
    @BindView(R.id.mix_title) TextView mixTitle;
    @BindView(R.id.filters_scrollview) ObservableScrollView tagsScrollView;
    @BindView(R.id.tags_loading_view) View loadingView;
    @BindView(R.id.tags_loading_more) View loadingMoreView;
    @BindView(android.R.id.empty) View emptyView;
    @BindView(R.id.mix_set_layout) ViewGroup mixSetLayout;

    @Inject DorbevanApp app;
    @Inject MixSetsController mixSetsController;
    @Inject IExplorePresenter presenter;
    @Inject PlaybackUIController playbackUIController;

    private MixGalleryAdapter mixGalleryAdapter;
    /**
     * Holds the smart_id of the last non-null mix set; a later null set hides the gallery but
     * leaves this value in place.
     */
    private String mCurrentSmartId;
    /**
     * These flags let the loading setters ignore repeats of the current state; the more-tags flag
     * also blocks new requestMoreTags calls while a page is loading.
     */
    private boolean mLoadingTags = false;
    private boolean mLoadingMoreTags = false;

    /**
     * Reads the object that populateTags stored on the chip with setTag and forwards it only if it
     * is a Filter.
     */
    private final OnClickListener mOnTagSelectedListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Object tag = v.getTag();
            if (tag instanceof Filter) {
                presenter.selectFilter((Filter) tag);
            }
        }
    };

    private final Handler mHandler = new Handler();

    public ExploreFilterListView(final Context context) {
        super(context);
        init(context);
    }

    public ExploreFilterListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExploreFilterListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExploreFilterListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // Inflation and binding must come first, because every step below uses the bound views.
        CustomViewUtil.inflateAndBindView(this, R.layout.explore_filter_list_view);
        tagsScrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {

            @Override
            public void onScrollChanged(final ObservableScrollView scrollView, final int x, final int y, final int oldX, final int oldY, final boolean clampedY) {
                // Requests another page only when the scroll reports a clamped vertical position
                // and no more-tags load is running.
                if (clampedY && !mLoadingMoreTags) {
                    presenter.requestMoreTags();
                }
            }
        });

        mixGalleryAdapter = new MixGalleryAdapter();
        mixGalleryAdapter.setOnItemClickListener(new MixGalleryAdapter.MixGalleryListener() {

            @Override
            public void onMixClick(Mix mix, int position) {
                // Acts only when the centred index lies inside the adapter, so an empty gallery
                // ignores taps. For example, with mix 3 centred, tapping 3 starts it and tapping 5
                // scrolls to 5.
                final int centerTrackIndex = getCenteredPosition();
                if (centerTrackIndex >= 0 && centerTrackIndex < mixGalleryAdapter.getItemCount()) {
                    if (position == centerTrackIndex) {
                        onMixStart(mix);
                    } else {
                        scrollToPosition(position, true);
                    }
                }
            }
        });

        mixGalleryView.setAdapter(mixGalleryAdapter);
        mixGalleryView.setMovementListener(this);
        mixGalleryView.setHasFixedSize(true);
        mixGalleryView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        mixGalleryView.setLayoutManager(new GalleryLayoutManager(getContext()));
        mixGalleryView.setAdapter(mixGalleryAdapter);
        mixGalleryView.setItemAnimator(new FadeInAnimator());
    }

    /**
     * The pagination offset becomes the start index for populateTags. With offset 20 and a 40-tag
     * list, only tags 20 to 39 are added and the existing chips stay; offset 0, or null
     * pagination, rebuilds from scratch. A null or empty list shows the empty view but keeps the
     * old chips.
     */
    public void onUpdateFilters(List<AlgoliaTag> tags, Pagination2 pagination) {
        final boolean isDisplayingTags = tags != null && tags.size() > 0;
        if (isDisplayingTags) {
            populateTags(tags, pagination != null ? pagination.getCurrentPageOffset() : 0);
            tagsScrollView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            tagsScrollView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces all chips with the full result array, starting from index 0.
     */
    public void onSearchResult(final AlgoliaResponse response) {
        clearTags();
        populateTags(Arrays.asList(response.getResults()), 0);
    }

    /**
     * Leaving the loading state hides the empty view as well, so calling it after an empty
     * onUpdateFilters would hide the empty view that call just showed.
     */
    public void setLoadingState(final boolean loading) {
        if (mLoadingTags != loading) {
            if (loading) {
                clearTags();
                tagsContainer.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
            } else {
                tagsContainer.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
            }
            mLoadingTags = loading;
        }
    }

    /**
     * After a full refresh of a non-empty set, position 0 is treated as a stationary selection.
     * This fills the title and tags and may request more mixes: a one-mix set has position 0 as
     * its last item, so isNearingEnd passes if the adapter calls it near the end.
     */
    public void onUpdateMixSet(MixSet mixset) {
        if (mixset == null) {
            mixSetLayout.setVisibility(GONE);
            mixGalleryAdapter.setMixes(null);
        } else {
            mCurrentSmartId = mixset.smart_id;
            mixSetLayout.setVisibility(VISIBLE);
            mixGalleryAdapter.setMixes(mixset.getMixes());
        }
        mixGalleryAdapter.notifyDataSetChanged();
        if (mixGalleryAdapter.getItemCount() > 0) {
            onPositionChanged(0, ITimelineView.STATIONARY);
        }
    }

    public void setLoadingMoreState(final boolean loading) {
        if (mLoadingMoreTags != loading) {
            if (loading) {
                loadingMoreView.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the indicator's space in the layout, unlike GONE.
                loadingMoreView.setVisibility(INVISIBLE);
            }
            mLoadingMoreTags = loading;
        }
    }

    /**
     * position is the index in tags to start from: chips are added for tags[position] onward, only
     * position 0 clears first, and a position past the end adds nothing.
     */
    private void populateTags(final List<AlgoliaTag> tags, final int position) {
        if (position == 0) {
            clearTags();
        }

        for (int i = position; i < tags.size(); i++) {
            final AlgoliaTag tag = tags.get(i);
            final View tagItem = ExploreTagViewFactory.createUnselectedTagView(getContext(), tagsContainer, tag.getTerm());
            tagItem.setOnClickListener(mOnTagSelectedListener);
            tagItem.setTag(tag);
            tagsContainer.addView(tagItem, new FlowLayout.LayoutParams(20, 20));
        }
    }

    private void clearTags() {
        tagsContainer.removeAllViews();
    }

    /**
     * Appends and announces only the new range; with 10 mixes shown and 5 arriving, items 10 to 14
     * are inserted. mCurrentSmartId is not changed.
     */
    public void onNewMixSetPage(final MixSet mixset) {
        if (mixset != null) {
            final List<Mix> mixes = mixset.getMixes();
            if (mixes != null && mixes.size() > 0) {
                final int startIndex = mixGalleryAdapter.getItemCount();
                mixGalleryAdapter.appendMixes(mixes);
                mixGalleryAdapter.notifyItemRangeInserted(startIndex, mixes.size());
            }
        }
    }

    private void onMixStart(final Mix mix) {
        if (mix == null || mCurrentSmartId == null) {
            handleMixPlayError();
            return;
        }

        // Playback starts here only when the playback controls aren't already shown, and the
        // mix-set screen is told whether it did.
        final boolean shouldStartPlayback = !playbackUIController.shouldShowControls();

        if (shouldStartPlayback) {
            playbackUIController.playMix(mix);
        }

        // playMix has already run by this point, so a failed lookup shows the error even though
        // playback may have started.
        final MixSet mixset = mixSetsController.getMixSetById(mCurrentSmartId);
        if (mixset != null) {
            launchMixSet(mixset, mix, shouldStartPlayback);
        } else {
            handleMixPlayError();
        }
    }

    private void handleMixPlayError() {
        Snackbar.make(this, R.string.error_loading_mix, Snackbar.LENGTH_SHORT).show();
    }

    private void launchMixSet(final MixSet mixset, final Mix mix, final boolean startPlayback) {
        final Intent intent = DorbevanIntentFactory.mixsetIntent(getContext(), mix.smartSetId, mix.id, mixset.relative_name, startPlayback);
        // Adds a boolean extra set to false to the intent before starting the activity.
        intent.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
        getContext().startActivity(intent);
    }

    /**
     * Finds the child under the gallery's centre point; a negative adapter position is reported as
     * 0, so callers can't tell it from a real first item.
     */
    private int getCenteredPosition() {
        final GalleryRecyclerView layout = mixGalleryView;
        final View centerView = layout.findChildViewUnder(layout.getWidth() / 2F, layout.getHeight() / 2F);
        final int centerPosition = layout.getChildAdapterPosition(centerView);
        if (centerPosition < 0) {
            return 0;
        } else {
            return centerPosition;
        }
    }

    private void scrollToPosition(final int position, final boolean isFromUser) {
        // scroll direction: 0 = next, 1 = previous, 2 = none
        int scrollSource;

        // A target to the right of the centre counts as LEFT, the same direction isNearingEnd
        // treats as moving to the next item.
        if (position > getCenteredPosition()) {
            scrollSource = ITimelineView.LEFT;
        } else if (getCenteredPosition() > position) {
            scrollSource = ITimelineView.RIGHT;
        } else {
            scrollSource = ITimelineView.STATIONARY;
        }

        // An out-of-range target is only logged, and onPositionChanged still runs for it below.
        // For example, centre 2 and target 20 gives a distance of 18, which is over 15, so the
        // gallery jumps.
        if (position < mixGalleryAdapter.getItemCount()) {
            // don't scroll too much
            int distToCenter = Math.abs(position - getCenteredPosition());
            if (isFromUser && distToCenter <= MAX_SMOOTH_SCROLL_DIST) {
                mixGalleryView.smoothScrollToPosition(position);
            } else {
                mixGalleryView.scrollToPosition(position);
            }
        } else {
            Timber.e("Cannot scroll to position outside data set (wanted to scroll to %d when data is %d long)", position, mixGalleryAdapter.getItemCount());
        }
        onPositionChanged(position, scrollSource);
    }

    /**
     * True only when the adapter says the position is near the last item and the gallery either
     * moved forward (LEFT) or stopped exactly on the last item; RIGHT never triggers a load. For
     * example, 10 mixes stationary at 9 qualifies if isNearLast(9) holds.
     */
    private boolean isNearingEnd(int position, int direction) {
        boolean noScroll = direction == ITimelineView.STATIONARY;
        boolean settledOnLast = position == mixGalleryAdapter.getItemCount() - 1;
        boolean scrolledNext = direction == ITimelineView.LEFT;
        boolean isNearLast = mixGalleryAdapter.isNearLast(position);

        return ((noScroll && settledOnLast) || scrolledNext) && isNearLast;
    }


    @Override
    public void onMoveStateChanged(final boolean isScrolling) {
        // Tells the adapter whether the gallery is moving and redraws the visible items so they
        // show that state.
        mixGalleryAdapter.setMoving(isScrolling);
        mixGalleryAdapter.invalidateVisibleViews(mixGalleryView);
    }

    @Override
    public void onPositionChanged(int position, int direction) {
        // A null mix, for example at an out-of-range position, leaves the previous title and tags
        // showing.
        final Mix mix = mixGalleryAdapter.getMixAt(position);
        if (mix != null) {
            mixTitle.setText(mix.name);
            // Commas in the cached tag list become two spaces, so "house,deep" shows as "house
            // deep".
            mixTags.setText(mix.tag_list_cache.replace(",", "  "));
        }

        // Skipped while the presenter has not been injected.
        if (presenter != null && isNearingEnd(position, direction)) {
            presenter.requestMoreMixes();
        }

        mixGalleryAdapter.setSelectedPosition(position);
    }
}
