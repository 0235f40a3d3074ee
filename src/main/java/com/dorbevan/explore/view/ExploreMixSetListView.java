/*
 * A FrameLayout that lists the mixes of one mix set and swaps in a progress bar while loading. The
 * constructor inflates and binds the layout, then attaches a MixListAdapter whose tap callbacks
 * come back to this view. Selecting a mix opens its mix-set page; if the mix has no set id, a
 * similar set is created first. The play action also starts playback before the page opens. The
 * two controllers are not set by this class; they must be injected before any mix is opened.
 */
package com.dorbevan.explore.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.dorbevan.R;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.v3.MixSet;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.MixListAdapter;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.util.CustomViewUtil;

import javax.inject.Inject;

public class ExploreMixSetListView extends FrameLayout implements ActivityLauncher, MixListActionListener {

    /**
     * Replaced by a fresh adapter whenever onUpdateMixSet receives a null set or a null set id.
     */
    private MixListAdapter mAdapter;

    @Bind(android.R.id.list)
    ListView listView;

    /**
     * Set by the members injector, not the constructor; openMixPage uses it for set creation and
     * titles.
     */
    @Inject
    MixSetsController mixSetsController;

    @Inject
    PlaybackUIController playbackUIController;

    @Bind(R.id.list_progress_bar)
    ProgressBar progressBar;

    public ExploreMixSetListView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflation must come first because it binds listView, which setAdapter then dereferences.
     */
    private void init() {
        CustomViewUtil.inflateAndBindView(this, 2130903116);
        mAdapter = createAdapter();

        listView.setAdapter(mAdapter);
    }

    private MixListAdapter createAdapter() {
        // This view is passed in as the adapter's activity launcher and is also registered as its
        // listener.
        MixListAdapter adapter = new MixListAdapter(getContext(), null, false, this, null);
        adapter.setListener(this);
        return adapter;
    }

    public void onUpdateMixSet(MixSet mixSet) {
        // A null mixSet and a set whose smart_id is null both give null here, so both take the
        // reset branch below.
        String currentMixSetId = mixSet == null ? null : mixSet.smart_id;
        if (currentMixSetId == null) {
            mAdapter = createAdapter();
            listView.setAdapter(mAdapter);
        } else {
            // The existing adapter is kept, and only the set id it works from changes.
            mAdapter.updateSmartSetId(currentMixSetId);
        }
        // Runs in both branches, so the list redraws after a reset as well as after a set-id
        // change.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The list and the progress bar are always put in opposite visibility states: true shows only
     * the bar, false shows only the list.
     */
    public void setLoadingState(boolean loading) {
        if (loading) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void startActivityWithIntent(Intent intent, Boolean animate) {
        getContext().startActivity(intent);
    }

    private void openMixPage(Mix mix, boolean startPlayback) {
        if (mix != null) {
            // A null or empty set id is replaced by the id of a newly created similar set. It is
            // written back onto the mix, so a later open of the same mix reuses it.
            if (mix.smartSetId == null || mix.smartSetId.length() == 0) {
                mix.smartSetId = mixSetsController.createSimilarSetWithFirstMix(mix);
            }
            Intent i = DorbevanIntentFactory.mixsetIntent(mix.smartSetId, mix.id,
                    mixSetsController.getTitle(mix.smartSetId));
            if (startPlayback) {
                playbackUIController.playMix(mix);
            }
            // The intent always carries this scroll-animation extra set to false.
            i.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
            getContext().startActivity(i);
        }
    }

    @Override
    public void onMixSelectedAt(int position) {
        // The adapter item's mix may be null, and such items are ignored without opening anything.
        Mix mix = mAdapter.getItem(position).mix;
        if (mix !=null) {
            openMixPage(mix, false);
        }
    }

    @Override
    public void onMixWantsToPlayAt(int position) {
        // Same lookup as selection, but the page is opened with playback started.
        Mix mix = mAdapter.getItem(position).mix;
        if (mix !=null) {
            openMixPage(mix, true);
        }
    }

    @Override
    public void onTagClicked(String tag) {
        // The tapped tag travels as the explore filter extra on the unified search intent.
        Intent i = DorbevanIntentFactory.unifiedSearchIntent(getContext());
        i.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", tag);
        getContext().startActivity(i);
    }

    /**
     * Returns false before an adapter exists or while it has zero items.
     */
    public boolean hasContent() {
        return mAdapter != null && mAdapter.getCount() > 0;
    }
}
