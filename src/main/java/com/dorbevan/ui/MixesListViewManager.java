/*
 * Shows the mixes of one smart set on a profile tab through the shared MixSetsController. The
 * adapter is built once in the constructor over the controller's mixes for the set. init and
 * requestNextPage ask the controller for data, and onDataUpdate refreshes the adapter and the
 * empty state. The set id prefix picks the empty-state text and image. Mix clicks open the mix
 * page, and they can start playback first.
 */
package com.dorbevan.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.regex.Pattern;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.MixListAdapter;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.util.Utils;

public class MixesListViewManager extends ProfileListViewManager implements MixListActionListener {

    private final String mSmartSetId;
    private final MixListAdapter mMixListAdapter;
    private final MixSetsController mMixSetsController;
    private final DorbevanApp mApp;

    public MixesListViewManager(final Context context, final Fragment fragment, final String smartSetId, final View rootView) {
        super(fragment, rootView);
        mApp = (DorbevanApp) context.getApplicationContext();
        mSmartSetId = smartSetId;
        mMixSetsController = mApp.getMixSetsController();
        // Ids starting with "social_feed" pass true as the adapter's third argument. The fragment
        // must implement ActivityLauncher for the cast to succeed.
        mMixListAdapter = new MixListAdapter(mFragment.getActivity(), mMixSetsController.getMixesFromSet(mSmartSetId), mSmartSetId.startsWith("social_feed"), (ActivityLauncher) mFragment, mSmartSetId);
        mMixListAdapter.setListener(this);
        mListView.setAdapter(mMixListAdapter);
        mListView.setDividerHeight(Utils.dpToPx(10));
        mListView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_smoke));
    }

    @Override
    public void init() {
        mMixSetsController.requestSetById(mSmartSetId);
    }

    @Override
    public void requestNextPage() {
        mMixSetsController.requestNextPage(mSmartSetId);
    }

    @Override
    public boolean hasNextPage() {
        MixSet set = mMixSetsController.getMixSetById(mSmartSetId);

        if (set == null) {
            return false;
        }

        // There is another page only while the cached set's pagination has a next page path. A
        // missing set or missing pagination means no more pages.
        return set.pagination != null && set.pagination.next_page_path != null;
    }

    @Override
    public int getNoResultsTextResource() {
        // The set id prefix picks the wording. "liked:" and "dj:" have their own messages, and the
        // self variant applies when the id contains the current user's id as a whole word. Other prefixes
        // get the generic message.
        if (mSmartSetId.startsWith("liked:")) {
            // For user 42, "liked:42" matches, but "liked:420" does not, because the word boundary
            // after 42 fails before the 0. Pattern.quote keeps the id literal inside the regex.
            if (mApp.getAppData() != null && mApp.getAppData().currentUser != null && mSmartSetId.matches("(?s).*\\b" + Pattern.quote(String.valueOf(mApp.getAppData().currentUser.id)) + "\\b.*")) {
                return R.string.no_liked_mixes_self;
            }
            return R.string.no_liked_mixes;
        } else if (mSmartSetId.startsWith("dj:")) {
            if (mApp.getAppData() != null && mApp.getAppData().currentUser != null && mSmartSetId.matches("(?s).*\\b" + Pattern.quote(String.valueOf(mApp.getAppData().currentUser.id)) + "\\b.*")) {
                return R.string.no_published_mixes_self;
            }
            return R.string.no_published_mixes;
        }
        return R.string.no_results_found;
    }

    @Override
    public int getNoResultsImageResource() {
        // Only liked sets get their own image; every other prefix uses the playlists image.
        if (mSmartSetId.startsWith("liked:")) {
            return R.drawable.liked_empty;
        }
        return R.drawable.playlists_empty;
    }

    @Override
    public void onDataUpdate() {
        mMixListAdapter.notifyDataSetChanged(true);
        if (mMixListAdapter.getCount() == 0) {
            showNoResults();
        } else {
            hideNoResults();
        }
    }

    protected void refreshData() {
        // Asks the controller for this set again, passing true as the second argument.
        mApp.getMixSetsController().requestSetById(mSmartSetId, true);
    }

    public String getMixSmartId() {
        return mSmartSetId;
    }


    @Override
    public void onMixSelectedAt(final int position) {
        // When the playback controls should be shown, the page opens without starting playback;
        // otherwise the mix is played.
        if (mApp.getPlaybackUIController().shouldShowControls()) {
            openMixPage(false, position);
        } else {
            openMixPage(true, position);
        }
    }

    @Override
    public void onMixWantsToPlayAt(final int position) {
        openMixPage(true, position);
    }

    @Override
    public void onTagClicked(final String tag) {
        final Intent intent = DorbevanIntentFactory.searchIntent(mApp);
        // The tag travels to the search screen as the explore filter, along with the filter name
        // extra "2".
        intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", tag);
        intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_NAME", "2");
        ((ActivityLauncher) mFragment).startActivityWithIntent(intent, true);
    }

    private void openMixPage(final boolean isPlay, final int position) {
        // Negative positions are ignored, as are rows without a mix.
        if (position >= 0) {
            final Mix mix = mMixListAdapter.getItem(position).mix;
            if (mix != null) {
                final Intent i = DorbevanIntentFactory.mixsetIntent(mApp, mix.smartSetId, mix.id, mApp.getMixSetsController().getTitle(mix.smartSetId), isPlay);
                // Playing starts the mix before the page opens. Otherwise the mix's own set is
                // made the controller's current set, so the page can show that set.
                if (isPlay) {
                    mApp.getPlaybackUIController().playMix(mix);
                } else {
                    mApp.getMixSetsController().setMixSet(mApp.getMixSetsController().getMixSetById(mix.smartSetId));
                }
                ((ActivityLauncher) mFragment).startActivityWithIntent(i, true);
            }
        }
    }
}
