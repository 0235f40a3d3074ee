/*
 * Shows a scrolling list of mixes through a TimelineAdapter fed by the app's TimelineController
 * data source, and keeps the title and tags text in step with the mix under the list's centre.
 * Every position change goes through onPositionChanged, which updates the text, notifies the
 * scroll listener and records lastPosition. Depending on flingMode, exactly one of two scroll
 * listeners is attached. The default listener reports positions once scrolling stops. The pager
 * listener reports positions while settling and snaps to whole items. Callers' listeners may stay
 * null.
 */
package com.dorbevan.ui.views.timeline;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.controllers.TimelineController;
import com.dorbevan.inject.InjectView;
import com.dorbevan.inject.views.ViewInjector;
import com.dorbevan.model.Mix;
import com.dorbevan.ui.fonts.FontHelper;
import com.dorbevan.ui.fonts.FontWeight;

import java.util.List;

// responsible for displaying a list of mixes
public class TimelineView extends RelativeLayout {

    /**
     * Typed as TimelineRecyclerView because the pager listener casts the recycler to it to read
     * the last fling velocity.
     */
    @InjectView(id = R.id.recycler_view)
    TimelineRecyclerView recyclerView;

    @InjectView(id = R.id.mix_title)
    private TextView mixTitle;

    @InjectView(id = R.id.mix_tags)
    private TextView mixTags;

    TimelineAdapter adapter;
    OnMixStartListener mixStartListener;
    private OnMixScrollListener mixScrollListener;

    private FlingMode flingMode = FlingMode.DEFAULT;
    /**
     * Adapter position last passed to onPositionChanged. It starts at 0, and the centred position
     * is compared with it to detect a change.
     */
    private int lastPosition = 0;

    public TimelineView(Context context) {
        super(context);
        init(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Injection follows inflation so that the ids named in the annotations exist. setupAdapter
        // must run before setupRecyclerView, which hands the adapter to the recycler.
        LayoutInflater.from(context).inflate(R.layout.timeline_view_layout, this, true);
        ViewInjector.inject(this);

        FontHelper.apply(FontWeight.BLACK, mixTitle);
        FontHelper.apply(FontWeight.REGULAR, mixTags);

        setupAdapter();
        setupRecyclerView();
    }

    /**
     * With preservePosition, the mix on screen before the swap is looked up in the new list and
     * scrolled back to afterwards.
     */
    public void loadMixes(final List<Mix> mixes, boolean preservePosition) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                adapter.setMixes( mixes );
            }
        };

        if(preservePosition) {
            runPreservingPosition(runnable);
        } else {
            runnable.run();
        }
    }

    // capture the mix currently shown on the screen
    MixState captureState() {
        return new MixState(getCurrentMix());
    }

    // move to the indicated mix
    void restoreState(MixState state) {
        scrollToMix(state.mix, false);
    }

    // Run the runnable and preserve the current mix position
    void runPreservingPosition(Runnable runnable) {
        // The mix is captured rather than its index, so the view returns to the same mix even if
        // inserts or removals shift its position. If the lookup gives a negative index,
        // scrollToMix falls back to position 0.
        MixState state = captureState();

        // call runnable
        runnable.run();

        restoreState(state);
    }

    public int getCurrentViewPosition() {
        return recyclerView.getChildAdapterPosition(getCurrentView());
    }

    public View getCurrentView() {
        // Samples the exact centre of the recycler; the child found there counts as the current
        // item.
        return recyclerView.findChildViewUnder(recyclerView.getWidth() / 2.0F, recyclerView.getHeight() / 2.0F);
    }

    public Mix getMix(int position) {
        return adapter.getMix( position );
    }

    public Mix getCurrentMix() {
        return adapter.getMix( getCurrentViewPosition() );
    }

    public void scrollToMix(Mix mix, boolean smooth) {
        int position = adapter.getPosition(mix);

        // A negative index from the adapter lookup is clamped, so the scroll still lands on the
        // first item.
        if (position < 0)
            position = 0;

        scrollToPosition(position, smooth);
    }

    public void scrollToPosition(int position, boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }

        // The text and listener are updated at once, without waiting for the scroll listeners.
        // Because lastPosition now equals the target, those listeners report again only if the
        // centred position later differs.
        onPositionChanged(position);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        // The listener is also set on the recycler, so touches that land on the list reach it too.
        recyclerView.setOnTouchListener(listener);
    }

    // ---- Helper Methods -- \\

    private void setupAdapter() {
        // The cast requires the application context to be a DorbevanApp. The adapter then reads
        // from the controller's data source.
        TimelineController controller = ((DorbevanApp) getContext().getApplicationContext()).getTimelineController();

        adapter = new TimelineAdapter();
        adapter.setDataSource( controller.getDataSource() );
        adapter.setOnMixStartListener(new TimelineAdapter.OnMixStartListener() {
            // mixStartListener is checked on every call, so a listener set after construction, or
            // cleared to null, takes effect.
            @Override
            public void mixStart(Mix mix) {
                if(mixStartListener != null)
                    mixStartListener.mixStart(mix);
            }
        });
    }

    private void setupRecyclerView() {
        updateScrollListeners();
        recyclerView.setHasFixedSize(true);
        // Uses the paging touch slop rather than the default one before a drag starts scrolling.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setLayoutManager(new TimelineViewLayoutManager(this, getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Set by the pager listener when it handles an idle state. It is cleared there again when the
     * last fling velocity is non-zero, or by the next non-idle state.
     */
    boolean suppressScroll = false;

    private final RecyclerView.OnScrollListener pagerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int xVelocity, int yVelocity) {
            final int position = getCurrentViewPosition();
            // Reports changes while the list is settling, so the text follows a fling instead of
            // waiting for it to stop.
            if ( position != lastPosition && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                onPositionChanged(position);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!suppressScroll && newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null) {
                suppressScroll = true;
                // The snap moves one item further when the last fling's speed is above 10000 in
                // either direction; otherwise it re-centres on the current item. Example: velocity
                // 12000 with the centred and last visible item both at 4 scrolls smoothly to 5.
                // Velocity -3000 with the first visible item at 4 scrolls to 4.
                int velocity = ((TimelineRecyclerView) recyclerView).getLastXVelocity();
                int num = 0;
                if(Math.abs(velocity) > 10000)
                    num = 1;
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = getCurrentViewPosition();
                // A zero velocity takes the else branch but leaves suppressScroll set, so no snap
                // happens.
                if(velocity > 0){
                    if(velocity > 0 && suppressScroll)
                        suppressScroll = false;
                    int pos = llm.findLastVisibleItemPosition();
                    // Snaps only when the last visible item is the one under the centre.
                    if(!suppressScroll && pos == currentPosition)
                        recyclerView.smoothScrollToPosition( pos + num );
                } else {
                    if(velocity < 0 && suppressScroll)
                        suppressScroll = false;
                    int pos = llm.findFirstVisibleItemPosition();
                    // Snaps only when the first visible item is the one under the centre.
                    if(!suppressScroll && pos == currentPosition)
                        recyclerView.smoothScrollToPosition( pos - num );
                }
            } else if(newState != RecyclerView.SCROLL_STATE_IDLE && suppressScroll) {
                // Any scrolling state clears the flag, so the next time the list comes to rest it
                // can snap again.
                suppressScroll = false;
            }
        }
    };

    private final RecyclerView.OnScrollListener defaultScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int xVelocity, int yVelocity) {
            final int position = getCurrentViewPosition();
            // Reports only when no drag or fling is in progress, for example after a direct
            // scrollToPosition.
            if ( position != lastPosition && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE ) {
                onPositionChanged(position);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            final int position = getCurrentViewPosition();
            // Catches the position that a drag or fling finally rests on.
            if ( newState == RecyclerView.SCROLL_STATE_IDLE && position != lastPosition ) {
                onPositionChanged(position);
            }
        }
    };

    public void setOnMixStartListener(OnMixStartListener listener) {
        mixStartListener = listener;
    }

    public void setOnMixScrollListener(OnMixScrollListener listener) {
        mixScrollListener = listener;
    }

    private void updateScrollListeners() {
        // Both listeners are removed first, so only the one for the current mode stays attached,
        // even on repeated calls.
        recyclerView.removeOnScrollListener(pagerScrollListener);
        recyclerView.removeOnScrollListener(defaultScrollListener);

        switch (flingMode) {
            case VIEW_PAGER: {
                recyclerView.addOnScrollListener(pagerScrollListener);
                break;
            }
            // Any mode other than VIEW_PAGER uses the default listener.
            case DEFAULT:
            default: {
                recyclerView.addOnScrollListener(defaultScrollListener);
                break;
            }
        }
    }

    private void onPositionChanged(int position) {
        Mix mix = adapter.getMix( position );

        // If getMix returns null, the old text stays, but the listener is still notified and
        // lastPosition is still updated.
        if (mix != null) {
            mixTitle.setText(mix.name);
            // Commas become two spaces; for example "house,deep" shows as "house  deep".
            mixTags.setText(mix.tag_list_cache.replace(",", "  "));
        }

        // The listener receives the previous position before lastPosition is overwritten; moving
        // from 2 to 3 reports (2, 3).
        if (mixScrollListener != null)
            mixScrollListener.onScrollPositionChanged(lastPosition, position);

        lastPosition = position;
    }

    // --- Getters and Setters -- \\

    public void setFlingMode(FlingMode flingMode) {
        this.flingMode = flingMode;

        // Swaps the attached scroll listener at once, so the mode can change at any time after
        // construction.
        updateScrollListeners();
    }

}
