/*
 * Hosts the explore search screen: a search view above a tab strip and a pager whose pages are
 * three child list views for tags, mix sets and users. onCreate binds the views, injects the
 * presenter factory, creates the presenter, injects each child view through a view component built
 * around this activity, and then starts exploring from the launching intent. The presenter calls
 * back through the IExploreView methods, which mostly forward to one child view. When results
 * change, onResultsChanged recomputes showOnlyTags and refreshes the pager. The pager's adapter
 * picks each page from which child views currently have content, and the tag page always comes
 * first.
 */
package com.dorbevan.explore.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dorbevan.api.tracking.events.explore.AddTagEvent;
import com.dorbevan.coms.R;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.v3.AutocompleteItem;
import com.dorbevan.coms.model.v3.MixSet;
import com.dorbevan.explore.DaggerExploreComponent;
import com.dorbevan.explore.DaggerExploreViewComponent;
import com.dorbevan.explore.ExploreComponent;
import com.dorbevan.explore.ExplorePresenterModule;
import com.dorbevan.explore.ExploreViewComponent;
import com.dorbevan.explore.model.AlgoliaTag;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.model.SearchFilter;
import com.dorbevan.explore.model.response.AlgoliaResponse;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.framework.HasPresenter;
import com.dorbevan.framework.experiment.factory.PresenterFactory;
import com.dorbevan.framework.model.Pagination2;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.views.FlowLayout;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class UnifiedSearchActivity extends BaseActivity implements IExploreView, HasPresenter<IExplorePresenter> {

    private ExploreFilterListView mFilterListView;

    private ExploreMixSetListView mMixSetView;

    private ExploreUserListView mUserListView;

    private PagerAdapter mAdapter;

    private IExplorePresenter mPresenter;

    /**
     * Starts true, so the pager shows only the tag page until onResultsChanged finds mix set or
     * user content. getCount and getItemPosition both read it.
     */
    private boolean showOnlyTags = true;

    @Inject PresenterFactory presenterFactory;

    @Bind(R.id.tab_layout) TabLayout tabLayout;
    @Bind(R.id.view_pager) ViewPager viewPager;
    @Bind(R.id.explore_search_view) ExploreSearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unified_search);

        // Must follow setContentView, because binding looks the fields up in the inflated layout.
        // tabLayout, viewPager and searchView stay null before this point.
        ButterKnife.bind(this);

        // The child views are built in code, not inflated, and they enter the screen only when
        // PagerAdapter.instantiateItem adds them to the pager.
        mFilterListView = new ExploreFilterListView(this);
        mMixSetView = new ExploreMixSetListView(this);
        mUserListView = new ExploreUserListView(this);

        ExploreComponent component = DaggerExploreComponent.builder()
                .appComponent(getAppComponent())
                .build();

        component.inject(this);

        // Needs the injection above to have run, since it reads presenterFactory.
        mPresenter = (IExplorePresenter) presenterFactory.createPresenter(this);

        ExploreViewComponent viewComponent = DaggerExploreViewComponent.builder()
                .appComponent(getAppComponent())
                .explorePresenterModule(new ExplorePresenterModule(this))
                .build();

        // The search view and all child views are injected before the adapter is attached and
        // before explore is called.
        viewComponent.inject(searchView);
        viewComponent.inject(mFilterListView);
        viewComponent.inject(mMixSetView);
        viewComponent.inject(mUserListView);

        mAdapter = new PagerAdapter();
        // A limit of 2 keeps up to two pages on each side alive, so with at most three pages none
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        String filter = getIntent().getStringExtra("com.dorbevan.EXTRA_EXPLORE_FILTER");
        List<String> filterList = getIntent().getStringArrayListExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_LIST");

        // The search action wins over both filter extras, and a single filter wins over the list.
        // An empty filter string or an empty list counts as absent. With none of these, null is
        // passed to the presenter.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            handleSearch(getIntent());
        }
        else if (!TextUtils.isEmpty(filter)) {
            AddTagEvent event = new AddTagEvent(getPageName());
            event.log(getDorbevanApp());

            Filter f = new SearchFilter(filter);
            mPresenter.explore(Collections.singletonList(f));
        }
        else if (filterList != null && filterList.size() > 0) {
            AddTagEvent event = new AddTagEvent(getPageName());
            event.log(getDorbevanApp());

            mPresenter.explore(SearchFilter.listFromStringList(filterList));
        }
        else {
            mPresenter.explore(null);
        }
    }

    /**
     * setIntent keeps later getIntent calls current. Only search intents are acted on here, so
     * filter extras in a new intent do not start a new explore.
     */
    @Override protected void onNewIntent(Intent intent) {
        setIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearch(intent);
        }
    }

    private void handleSearch(Intent intent) {
        getDorbevanApp().getTracker().onSearchScreen();

        // The query is passed to the search view as is, including null when the extra is absent.
        String query = intent.getStringExtra(SearchManager.QUERY);

        searchView.search(query);
    }

    @Override public void onResultsChanged() {
        // Example: with mix sets but no users, hasResults is true, showOnlyTags becomes false,
        // getCount returns 2 and the tab strip becomes visible. With neither, the tab strip is
        // hidden and only the tag page remains.
        boolean hasResults = mMixSetView.hasContent() || mUserListView.hasContent();

        int visibility = hasResults ? View.VISIBLE : View.GONE;
        showOnlyTags = !hasResults;

        // The adapter is refreshed before the tabs are rebuilt, so the tabs read the new count and
        // titles.
        mAdapter.notifyDataSetChanged();
        tabLayout.setTabsFromPagerAdapter(mAdapter);
        tabLayout.setVisibility(visibility);
    }

    // ==== IExploreView ====

    @Override public void onExplore(List<Filter> filterList) {
        // Filter changes go to the search view, while tag lists, tag search results and tag
        // loading states go to the filter list view.
        searchView.onExplore(filterList);
    }

    @Override public void onFilterSelected(Filter filter) {
        searchView.onFilterSelected(filter);
    }

    @Override public void onUpdateFilters(List<AlgoliaTag> tagList, Pagination2 pagination) {
        mFilterListView.onUpdateFilters(tagList, pagination);
    }

    @Override public void onSearchResult(AlgoliaResponse response) {
        mFilterListView.onSearchResult(response);
    }

    @Override public void setTagLoadingState(boolean loading) {
        mFilterListView.setLoadingState(loading);
    }

    @Override public void setTagLoadingMoreState(boolean loadingMore) {
        mFilterListView.setLoadingMoreState(loadingMore);
    }

    @Override public void onUserResults(List<AutocompleteItem> userList) {
        mUserListView.onUserResults(userList);
    }

    @Override public void setUserLoadingState(boolean loading) {
        mUserListView.setLoadingState(loading);
    }

    @Override public void onUpdateMixSet(MixSet mixSet) {
        mMixSetView.onUpdateMixSet(mixSet);
    }

    @Override public void onNewMixSetPage(MixSet newPage) {
        mFilterListView.onNewMixSetPage(newPage);
    }

    @Override public void onAdditionalUserResults(List<AutocompleteItem> additionalUserList) {
        mUserListView.onAdditionalUserResults(additionalUserList);
    }

    // This screen has no page of single mixes: its playlists page shows the mix set.
    @Override public void onMixResults(List<Mix> mixes) {
    }

    /**
     * Extra pages of single mixes are ignored for the same reason as onMixResults.
     */
    @Override public void onAdditionalMixResults(List<Mix> additionalMixes) {
    }

    @Override public void setMixSetLoadingState(boolean loading) {
        mMixSetView.setLoadingState(loading);
    }

    @Override public String getPageName() {
        // Also names the page in the AddTagEvent logged from onCreate.
        return "unified_search";
    }

    @Override public Context getContext() {
        return this;
    }

    @Override public IExplorePresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Reuses the three child view objects as page objects. Position 0 is always tags. Position 1
     * is mix sets if any, otherwise users. Position 2 is users only when both kinds of content
     * exist.
     */
    private final class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override public Object instantiateItem(ViewGroup container, int position) {
            boolean hasPlaylist = mMixSetView.hasContent();
            boolean hasUser = mUserListView.hasContent();

            View view = null;
            // Example: with users but no mix sets, position 1 skips the playlist check and takes
            // the user view. With neither, position 1 falls through to case 0 and gets the tag
            // view.
            switch (position) {
                case 1:
                    if (hasPlaylist) {
                        view = mMixSetView;
                        break;
                    }
                    if (hasUser) {
                        view = mUserListView;
                        break;
                    }
                    // no other content: fall through to the tag view
                case 0:
                    // Tag view is always present
                    view = mFilterListView;
                    break;

                case 2:
                    if (hasPlaylist && hasUser) {
                        view = mUserListView;
                    }
                    break;
            }

            // Each page is added at full width and height.
            container.addView(view, position, new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return view;
        }

        /**
         * Destroying a page only detaches its view, and the instance stays in its field for reuse.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page object.
            return view == object;
        }

        @Override public CharSequence getPageTitle(int position) {
            boolean hasPlaylist = mMixSetView.hasContent();
            boolean hasUser = mUserListView.hasContent();

            String title;

            // Cases fall through from high to low and mirror instantiateItem. Example: position 2
            // with users but no mix sets drops to case 1 and is titled people. Position 1 with
            // neither drops to tags.
            switch (position) {
                case 2:
                    if (hasUser && hasPlaylist) {
                        title = getContext().getString(R.string.people);
                        break;
                    }
                    // fall through
                case 1:
                    if (hasPlaylist) {
                        title = getContext().getString(R.string.playlists);
                        break;
                    }
                    if (hasUser) {
                        title = getContext().getString(R.string.people);
                        break;
                    }
                    // fall through
                case 0:
                    title = getContext().getString(R.string.tags);
                    break;

                default:
                    // Shouldn't happen ever
                    title = "NONE";
                    break;
            }

            return title;
        }

        @Override public int getCount() {
            // Gives 1 for tags alone, 2 with one kind of content and 3 with both. While
            // showOnlyTags is true, content is ignored even if a child view already has some.
            int count = 1; // tags is always shown

            if (!showOnlyTags) {
                if (mMixSetView.hasContent()) {
                    count++;
                }

                if (mUserListView.hasContent()) {
                    count++;
                }
            }

            return count;
        }

        /**
         * Tells the pager where a kept page belongs after notifyDataSetChanged, and POSITION_NONE
         * makes the pager drop that page. Example: if mix sets vanish while users remain, the user
         * view moves from 2 to 1 and the mix set view gets POSITION_NONE.
         */
        @Override public int getItemPosition(Object object) {
            boolean hasPlaylist = mMixSetView.hasContent();
            boolean hasUser = mUserListView.hasContent();

            int pos = POSITION_NONE;

            // Check for User page first
            if (isViewFromObject(mUserListView, object) && !showOnlyTags && hasUser) {
                // User is either second or third page
                pos = hasPlaylist ? 2 : 1;
            }
            else if (isViewFromObject(mMixSetView, object) && !showOnlyTags && hasPlaylist){
                // Mix Set is always second pg
                pos = 1;
            }
            else if (isViewFromObject(mFilterListView, object)) {
                // Always shown as first pg
                pos = 0;
            }

            return pos;
        }
    }

}
