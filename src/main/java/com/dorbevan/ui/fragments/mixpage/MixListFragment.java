/*
 * Shows one mix set, named by a smart id string, as a paginated list backed by the application's
 * shared MixSetsController. onCreate gets the controller, reads the smart id from the arguments
 * and builds the adapter; onViewCreated may request the set, then attaches the adapter and a
 * pagination scroll listener. The controller reports back through onDataSetChanged, which acts
 * only on events carrying the current smart id, updates the adapter on the UI thread and then
 * calls onDataUpdate to refresh the title, footer, empty state and refresh spinner. Sort menu
 * items rewrite the smart id and mark the adapter dirty, so the next matching response rebinds it
 * to the new id.
 */
package com.dorbevan.ui.fragments.mixpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.UIActions.ScrollEvent;
import com.dorbevan.api.tracking.events.app.CastChromecastEvent;
import com.dorbevan.api.tracking.events.explore.FilterSetEvent;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.core.Actions;
import com.dorbevan.enums.MixSetSort;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.MainActivity;
import com.dorbevan.ui.adapter.MixListAdapter;
import com.dorbevan.ui.fragments.BaseListFragment;
import com.dorbevan.ui.listeners.MixListActionListener;

import java.util.Arrays;

public class MixListFragment extends BaseListFragment implements MixListActionListener, SwipeRefreshLayout.OnRefreshListener {

    private int mTopVisibleItemPos;
    private MixListAdapter mMixListAdapter;
    private MixSetsController mController;
    private TextView mNoResultsTV;
    private TextView mOverscrollView;
    /**
     * Comes from the arguments; when true, onViewCreated requests the set each time a view is
     * created, not just once per fragment.
     */
    private boolean mShouldRequestData;
    private ViewAnimator mListViewEmptyViewAnimator;
    private ImageView mNoResultsIV;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Becomes true on the first matching GET_MIX_SET callback. Until then an empty adapter hides
     * the overscroll text but does not show the no-results state, so a first load still in flight
     * is not shown as empty.
     */
    private boolean initialLoadComplete;
    // Indicates that setSmartId changed by sort or otherwise that the data from mixcontroller has not been fetched for this set yet
    private boolean adapterIsDirty;
    /**
     * Set when the smart id starts with "social_feed". It is passed to the adapter, adds the
     * find-friends menu and notifies the tracker in onStart.
     */
    private boolean isFeed;



    /**
     * The set currently shown. Sort items and restored state replace it, and it is the key that
     * filters every controller callback.
     */
    private String mSmartSetId;

    public MixListFragment() {
        // -1 means no scroll position is stored.
        mTopVisibleItemPos = -1;
        this.isFeed = false;
    }



    public static MixListFragment newInstance(Context context, boolean isNested, Bundle args) {
        // Writes the nested flag into the caller's bundle itself, so args must be non-null. It
        // must also hold the smart id, because onCreate calls startsWith on it.
        args.putBoolean("com.dorbevan.EXTRA_IS_NESTED", isNested);

        MixListFragment f = new MixListFragment();
        f.setArguments(args);
        return f;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        boolean isNested = getArguments().getBoolean("com.dorbevan.EXTRA_IS_NESTED", false);
        // Only a top-level fragment keeps its instance across configuration changes, along with
        // its adapter and smart id; a nested one is rebuilt.
        if (!isNested) {
            setRetainInstance(true);
        }

        init();

        // If init could not get a controller, the host activity is finished and the rest of setup
        // is skipped.
        if (mController == null) {
            getActivity().finish();
            return;
        }

        mSmartSetId = getArguments().getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID");

        // onStart registers this listener too, and onStop removes it.
        mController.addDataChangeListener(this);

        this.mShouldRequestData = getArguments().getBoolean("com.dorbevan.EXTRA_SHOULD_REQUEST_DATA", false);
        // The smart id must be non-null at this point, or this call throws.
        if(this.mSmartSetId.startsWith("social_feed")) {
            this.isFeed = true;
        }

        // The adapter is built from the argument smart id. A later sort changes mSmartSetId only,
        // which is why adapterIsDirty exists.
        this.mMixListAdapter = new MixListAdapter(getActivity(), this.mController.getMixesFromSet(this.mSmartSetId), this.isFeed, this, this.mSmartSetId);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.generic_list_fragment, container, false);

       
        mNoResultsTV = (TextView) v.findViewById(R.id.no_results_tv);
        mNoResultsIV = (ImageView) v.findViewById(R.id.no_results_iv);
        mListViewEmptyViewAnimator = (ViewAnimator) v.findViewById(R.id.mix_list_empty_view_animator);
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        // Child 0 stays shown until showNoResults switches to child 1 or hideNoResults hides the
        // animator.
        mListViewEmptyViewAnimator.setDisplayedChild(0);
        mOverscrollView = (TextView) v.findViewById(R.id.overscroll_tv);
        FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV, mOverscrollView);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue,
        R.color.eight_blue, R.color.dark_blue);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting to -1 makes onSaveInstanceState read the live list position while this view
        // exists.
        mTopVisibleItemPos = -1;

        if (mShouldRequestData) {
            this.mController.requestSetById(this.mSmartSetId);
        }

        this.mMixListAdapter.setListener(this);

        setListAdapter(mMixListAdapter);
        getListView().setFadingEdgeLength(0);

        getListView().setOnScrollListener(new PaginationScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Calling super keeps the base listener's own handling; the override only adds the
                // scroll event.
                super.onScrollStateChanged(view, scrollState);
                onScrollAction();
            }

            // This flag lives in each listener instance, so at most one ScrollEvent is logged per
            // created view.
            public boolean scrollLogged;

            private void onScrollAction() {
                if (!scrollLogged){
                    scrollLogged=true;
                    new ScrollEvent(getPageName()).log(mApp);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        if(isFeed) {
            inflater.inflate(R.menu.find_friends_menu, menu);
        }

        // Sort options are offered only for ids starting with "tags:".
        if(!TextUtils.isEmpty(mSmartSetId) && mSmartSetId.startsWith("tags:")) {
            inflater.inflate(R.menu.mix_set_menu, menu);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the sort items set a label. It is logged after mSmartSetId is updated, so the
        // FilterSetEvent carries the new sorted id.
        String label = null;

        switch (item.getItemId()) {
            case R.id.media_route_menu_item:
                label = null;
                new CastChromecastEvent(getPageName()).log(mApp);
                break;

            case R.id.menu_find_friends:
                label = null;
                startActivityWithIntent(DorbevanIntentFactory.findFriends(mApp), true);
                break;

            case R.id.menu_item_sort_hot:
                item.setChecked(true);
                // appendSortToSmartId returns the new id. Marking the adapter dirty makes the next
                // matching GET_MIX_SET response call updateSmartSetId rather than only notifying,
                // because the adapter still holds the old id.
                mSmartSetId = mController.appendSortToSmartId(mSmartSetId, MixSetSort.HOT);
                label = "trending";
                adapterIsDirty = true;
                refreshData();
                break;

            case R.id.menu_item_sort_popular:
                item.setChecked(true);
                mSmartSetId = mController.appendSortToSmartId(mSmartSetId, MixSetSort.POPULAR);
                label = "popular";
                adapterIsDirty = true;
                refreshData();
                break;

            case R.id.menu_item_sort_recent:
                item.setChecked(true);
                mSmartSetId = mController.appendSortToSmartId(mSmartSetId, MixSetSort.RECENT);
                label = "recent";
                adapterIsDirty = true;
                refreshData();
                break;
        }

        if (label != null) {
            new FilterSetEvent(getPageName(), label).smartId(mSmartSetId).log(mApp);
        }

        // The base result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on in a posted runnable, so it runs after the current UI pass.
        // onDataUpdate turns it off the same way once data arrives.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        refreshData();
    }

    private void init() {
        // The controller is fetched only once and only while an activity is attached; otherwise it
        // stays null.
        if (mController == null && getActivity() != null) {
            mController = mApp.getMixSetsController();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops controller callbacks while the fragment is not visible; onStart registers again.
        mController.removeDataChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mController.addDataChangeListener(this);

        if(isFeed ){
            mApp.getTracker().onFeedScreen();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // After restoration the saved id can differ from the argument id. For example, arguments
        // "tags:x" with a sort chosen before the restart give a different saved id. The adapter,
        // built from the argument id, is then marked dirty and the saved id is requested.
        if (savedInstanceState != null) {
            mSmartSetId = savedInstanceState.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID");
            if (mSmartSetId != null && !mSmartSetId.equals(getArguments().getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID"))) {
                adapterIsDirty = true;
                refreshData();
            }
        }
    }

    protected void refreshData() {
        // The response arrives through onDataSetChanged, which ignores responses for any other id.
        mApp.getMixSetsController().requestSetById(mSmartSetId, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTopVisibleItemPos is -1 while a view exists and holds the value onDestroyView stored
        // once the view is gone. While the view is alive,
        // the live position is saved. Once the view is gone, the stored one is used. A fragment
        // never shown saves -1.
        if (mTopVisibleItemPos < 0 && isContentViewCreated()) {
            outState.putInt("com.dorbevan.EXTRA_SCROLL_TO", getTopVisibleItemPos());
        } else {
            outState.putInt("com.dorbevan.EXTRA_SCROLL_TO", mTopVisibleItemPos);
        }

        // Saved so onActivityCreated can restore a sort chosen before the restart.
        outState.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", mSmartSetId);
    }

    @Override
    public void onResume() {
        super.onResume();

        new PageViewEvent(getPageName()).smartId(mSmartSetId).log(mApp);

        if (mMixListAdapter != null) {
            // Data already loaded, for example when returning to this screen, hides the empty view
            // at once rather than waiting for a callback.
            if (mMixListAdapter.getCount() > 0) {
                mListViewEmptyViewAnimator.setVisibility(View.GONE);
            }
            mMixListAdapter.notifyDataSetChanged(true);
        }

        // Runs even before any response, so the title and empty state reflect whatever the
        // controller already holds.
        onDataUpdate();

        if(this.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) this.getActivity();
            // Lets the main activity mark this set as selected.
            activity.tryToSetSelectedCollection(mSmartSetId);
        }
    }

    @Override
    public void onPause() {
        if (mMixListAdapter != null) {
            mMixListAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Captures the position before the list is torn down. While mTopVisibleItemPos is not
        // negative, onSaveInstanceState uses this stored value.
        mTopVisibleItemPos = getTopVisibleItemPos();

        if (mMixListAdapter != null) {
            mMixListAdapter.onDestroyView();
        }
        // Detaches the adapter from the list that is being destroyed; the adapter itself is kept
        // for the next view.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    protected void onDataUpdate() {
        super.onDataUpdate();

        String title = this.mController.getTitle(mSmartSetId);
        // A null title becomes an empty string, so no stale title stays on the activity.
        getActivity().setTitle(title == null ? "" : title);


        MixSet set = this.mController.getMixSetById(this.mSmartSetId);
        // The footer is hidden only when the set has pagination with no next page; a missing set
        // or missing pagination leaves it in place.
        if (set != null && set.pagination != null && set.pagination.next_page_path == null) {
            hideListLoadingFooter();
        }

        // Three cases: empty after a load shows no-results; empty before any load hides just the
        // overscroll text; any items hide no-results and show the overscroll text.
        if (this.mMixListAdapter.getCount() == 0 && initialLoadComplete) {
            showNoResults();
            mOverscrollView.setVisibility(View.GONE);

        } else if(!initialLoadComplete && this.mMixListAdapter.getCount() == 0) {
            mOverscrollView.setVisibility(View.GONE);

        }else {
            hideNoResults();
            mOverscrollView.setVisibility(View.VISIBLE);
        }

        // Stops only a spinner that is actually running, whether it was started by a pull or by
        // onRefresh.
        if(this.swipeLayout!=null && this.swipeLayout.isRefreshing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }


    }

    @Override
    public void onMixSelectedAt(int pos) {
        // When playback controls should be shown the mix page opens without playing; otherwise it
        // opens and plays.
        if (mApp.getPlaybackUIController().shouldShowControls()) {
            openMixPage(false, pos);
        } else {
            openMixPage(true, pos);
        }
    }

    @Override
    public void onMixWantsToPlayAt(int pos) {
        openMixPage(true, pos);
    }
    
    @Override
    public void onTagClicked(String tagName) {
        Intent intent =  DorbevanIntentFactory.searchIntent(getContext());
        intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", tagName);
        intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_NAME", "2");
        startActivityWithIntent(intent,true);
    }

    private void openMixPage(boolean play, int pos) {
        // Negative positions are ignored, and so is a row whose mix is null.
        if (pos >= 0) {
            Mix mix = mMixListAdapter.getItem(pos).mix;
            if (mix != null) {
                // The intent uses the mix's own smart set id and title, which can differ from the
                // set shown here.
                Intent intent = DorbevanIntentFactory.mixsetIntent(mApp,
                        mix.smartSetId,
                        mix.id,
                        mApp.getMixSetsController().getTitle(mix.smartSetId),
                        play);

                // Playing hands the mix to the playback controller; otherwise the mix's set is
                // only made the controller's current set.
                if (play) {
                    mApp.getPlaybackUIController().playMix(mix);
                } else {
                    mApp.getMixSetsController().setMixSet(mApp.getMixSetsController().getMixSetById(mix.smartSetId));
                }

                startActivityWithIntent(intent,true);
            }
        }
    }

    public int getTopVisibleItemPos() {
        // Returns 0 when there is no list view.
        return getListView() != null ? getListView().getFirstVisiblePosition() : 0;
    }

    @Override
    public void onDataSetChanged(Actions action, Bundle info) {
        super.onDataSetChanged(action, info);
        // Only GET_MIX_SET events for the current smart id reach the adapter, and only while the
        // activity is alive and not finishing.
        if (action != null && action.equals(Actions.GET_MIX_SET)) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (info != null && info.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID") != null
                        && info.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID").equals(mSmartSetId)) {
                    // runOnUiThread runs at once on the UI thread and otherwise posts, so adapter
                    // and view updates happen on the UI thread whatever thread calls back.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initialLoadComplete = true;
                            if (adapterIsDirty) {
                                adapterIsDirty = false;
                                mMixListAdapter.updateSmartSetId(mSmartSetId);
                            } else {
                                mMixListAdapter.notifyDataSetChanged(true);
                            }
                            onDataUpdate();
                        }
                    });
                }
            }
        } else if (action != null && action.equals(Actions.NO_ACTION)) {
            // A NO_ACTION event for this id clears the base class's loading state. This branch
            // does not switch to the UI thread.
            if (info != null && info.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID") != null
                    && info.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID").equals(mSmartSetId)) {
                forceNotLoadingData();
            }
        }
    }

    @Override
    protected void requestNextPage() {
        mController.requestNextPage(mSmartSetId);
    }

    @Override
    protected boolean hasNextPage() {
        // No set yet, or a set without pagination or without a next page path, counts as no
        // further pages.
        MixSet set = this.mController.getMixSetById(this.mSmartSetId);
        if (set == null) {
            return false;
        } else {
            return set.pagination != null && set.pagination.next_page_path != null;
        }
    }

    protected void showNoResults() {
        // 0 stands for no signed-in user, and isCurrentUserSet treats it as never matching.
        int currentUserId = 0;
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            currentUserId = mApp.getAppData().currentUser.id;
        }
        // The empty-state image and text depend on the id prefix: "liked:", "dj:" or any other.
        // The "self" wording is used when one colon-separated part of the id is the signed-in user's id.
        if (mSmartSetId.startsWith("liked:")) {
            mNoResultsIV.setImageResource(R.drawable.liked_empty);
            if (isCurrentUserSet(currentUserId)) {
                mNoResultsTV.setText(getString(R.string.no_liked_mixes_self));
            } else {
                mNoResultsTV.setText(getString(R.string.no_liked_mixes));
            }
        } else {
            mNoResultsIV.setImageResource(R.drawable.playlists_empty);
            if (mSmartSetId.startsWith("dj:")) {
                if (isCurrentUserSet(currentUserId)) {
                    mNoResultsTV.setText(getString(R.string.no_published_mixes_self));
                } else {
                    mNoResultsTV.setText(getString(R.string.no_published_mixes));
                }
            } else {
                mNoResultsTV.setText(getString(R.string.no_results_found));
            }
        }
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        mListViewEmptyViewAnimator.setDisplayedChild(1);
    }

    protected void hideNoResults() {
        mListViewEmptyViewAnimator.setVisibility(View.GONE);
    }

    private boolean isCurrentUserSet(int currentUserId) {
        // Compares whole colon-separated parts. For example, "dj:42" splits into "dj" and "42",
        // which matches user 42, while "dj:420" does not match user 42.
        return currentUserId != 0
                && Arrays.asList(mSmartSetId.split(":")).contains(String.valueOf(currentUserId));
    }

    @Override
    protected String getPageName() {
        // The page name attached to the page view, scroll, cast and filter events logged here.
        return "mix set";
    }
}
