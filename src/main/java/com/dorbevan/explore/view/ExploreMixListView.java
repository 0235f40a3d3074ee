/*
 * A FrameLayout that shows a paged list of mixes and turns taps in the list into new screens or
 * playback. Construction inflates and binds the layout, builds the adapter and adds a scroll
 * listener that asks the presenter for more results near the end of the list. Callers supply data
 * through onUpdateMixes, which replaces the list, and onAdditionalMixResults, which appends to it,
 * and switch between the list and the progress bar with setLoadingState. The injected fields are
 * set only after construction, so presenter can still be null while init runs, and the scroll
 * listener checks for that.
 */
package com.dorbevan.explore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.MixListAdapter;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.util.CustomViewUtil;

import java.util.List;

import javax.inject.Inject;

public class ExploreMixListView extends FrameLayout implements ActivityLauncher, MixListActionListener {

    @Inject
    MixSetsController mixSetsController;

    @Inject
    PlaybackUIController playbackUIController;

    @Inject
    IExplorePresenter presenter;

    @BindView(android.R.id.list)
    ListView listView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Created in init; onUpdateMixes rebuilds it if it is null before replacing its contents.
     */
    private MixListAdapter mAdapter;

    public ExploreMixListView(Context context) {
        super(context);
        init();
    }

    public ExploreMixListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExploreMixListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExploreMixListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // listView is only assigned once the layout is inflated and bound, so this call has to
        // come before the adapter and scroll listener are set.
        CustomViewUtil.inflateAndBindView(this, R.layout.explore_mix_set_list_view);

        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 items, 10 as the first visible and 8 visible, 18 > 17 and a
                // request is made, while 7 visible gives 17 and none is. The check runs on every
                // scroll callback, so the presenter can get the request many times in a row, and
                // an empty list (0 > -3) triggers it as well.
                if (presenter != null && firstVisibleItem + visibleItemCount > totalItemCount - 3) { // load more when within 3 items of the end
                    presenter.requestMoreMixSearchResults();
                }
            }
        });
    }

    private MixListAdapter createAdapter() {
        // The view is handed to the adapter and also set as its listener, so taps come back to
        // onMixSelectedAt, onMixWantsToPlayAt and onTagClicked.
        MixListAdapter adapter = new MixListAdapter(getContext(), null, false /*animateAdds*/, this, null);
        adapter.setListener(this);
        return adapter;
    }

    public void onUpdateMixes(List<Mix> mixes) {
        if (mAdapter == null) {
            mAdapter = createAdapter();
            listView.setAdapter(mAdapter);
        }

        mAdapter.setMixList(mixes);
        mAdapter.notifyDataSetChanged();
    }

    public void setLoadingState(boolean isLoading) {
        if (isLoading) {
            listView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else {
            listView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * The create flag is not read; every intent is started from the view's context.
     */
    @Override
    public void startActivityWithIntent(Intent intent, Boolean create) {
        getContext().startActivity(intent);
    }

    /**
     * A null mix does nothing. A mix with no smart set id gets one from mixSetsController, and the
     * id is written back onto the Mix object itself, so later taps reuse it. When playMix is true,
     * playback starts before the screen is launched.
     */
    private void openMixPage(Mix mix, boolean playMix){
        if (mix == null) {
            return;
        }

        // Null and empty ids are both treated as missing.
        if (mix.smartSetId == null || mix.smartSetId.length() == 0) {
            mix.smartSetId = mixSetsController.createSimilarSetWithFirstMix(mix);
        }
        Intent intent = DorbevanIntentFactory.mixsetIntent(getContext(), mix.smartSetId, mix.id, mixSetsController.getTitle(mix.smartSetId), playMix);

        if (playMix){
            playbackUIController.playMix(mix);
        }
        intent.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
        getContext().startActivity(intent);
    }

    @Override
    public void onMixSelectedAt(int position) {
        // The adapter item wraps a mix that can be null; positions with no mix are ignored.
        Mix mix = mAdapter.getItem(position).mix;
        if (mix != null ) {
            openMixPage(mix, false);
        }
    }

    @Override
    public void onMixWantsToPlayAt(int position) {
        Mix mix = mAdapter.getItem(position).mix;
        if (mix != null ) {
            openMixPage(mix, true);
        }
    }

    @Override
    public void onTagClicked(String tag) {
        // The tapped tag is passed to the search screen as an extra rather than being applied to
        // this list.
        Intent filterResultsIntent = DorbevanIntentFactory.searchIntent(getContext());
        filterResultsIntent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", tag);
        getContext().startActivity(filterResultsIntent);
    }

    /**
     * False both before an adapter exists and when it holds zero items.
     */
    public boolean hasContent() {
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    public void onAdditionalMixResults(List<Mix> mixes) {
        // Results arriving while there is no adapter are dropped.
        if (mAdapter != null) {
            mAdapter.addAll(mixes);
            mAdapter.notifyDataSetChanged();
        }
    }
}
