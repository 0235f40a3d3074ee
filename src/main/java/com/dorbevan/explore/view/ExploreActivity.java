/*
 * Runs the explore screen: a search view, a tab strip and a pager whose pages are three list views
 * built in code, one each for tags, mixes and users. onCreate builds and injects those views,
 * attaches the presenter and starts a first explore from the launching intent. IExploreView
 * callbacks are forwarded to the matching child view. onResultsChanged reads the mix and user
 * views' content to decide which tabs exist, and the inner adapter reads the showOnlyTags flag it
 * sets. The presenter is attached in onCreate and onStart and detached in onStop.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.explore.AddTagEvent;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination2;
import com.dorbevan.commons.model.v3.AutocompleteItem;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.explore.DaggerExploreComponent;
import com.dorbevan.explore.DaggerExploreViewComponent;
import com.dorbevan.explore.ExplorePresenterModule;
import com.dorbevan.explore.ExploreViewComponent;
import com.dorbevan.explore.model.AlgoliaTag;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.model.SearchFilter;
import com.dorbevan.explore.model.response.AlgoliaResponse;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.framework.HasPresenter;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.views.FlowLayout;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ExploreActivity extends BaseActivity implements IExploreView, HasPresenter<IExplorePresenter> {

    private static final int LOADER_ID = ExploreActivity.class.hashCode();

    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.explore_search_view) ExploreSearchView searchView;

    private PagerAdapter mAdapter;
    private ExploreMixListView mMixListView;
    private ExploreFilterListView mFilterListView;
    private ExploreUserListView mUserListView;
    @Inject IExplorePresenter presenter;
    /**
     * Starts true, so the pager shows only the tags page until onResultsChanged finds mix or user
     * content; getCount and getItemPosition both read it.
     */
    private boolean showOnlyTags = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unified_search_activity);
        ButterKnife.bind(this);

        // The child views are created before the components are built because component.inject
        // below needs the live instances to fill their fields.
        mFilterListView = new ExploreFilterListView(this);
        mMixListView = new ExploreMixListView(this);
        mUserListView = new ExploreUserListView(this);

        // The activity's own presenter field comes from one component, and the search view and the
        // three list views come from a second component built with an ExplorePresenterModule bound
        // to this activity.
        DaggerExploreComponent.builder().appComponent(getAppComponent()).build().inject(this);
        ExploreViewComponent component = DaggerExploreViewComponent.builder().appComponent(getAppComponent())
                .explorePresenterModule(new ExplorePresenterModule(this)).build();
        component.inject(searchView);
        component.inject(mFilterListView);
        component.inject(mMixListView);
        component.inject(mUserListView);

        mAdapter = new PagerAdapter();
        // With at most three pages, an offscreen limit of 2 keeps every existing page alive while
        // the user swipes between tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        // The adapter must be set before this call, because the tab strip takes its tab count and
        // titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // Attaching before the explore calls below means any callbacks they trigger already have
        // this activity as their view.
        presenter.attachView(this);

        final String filter = getIntent().getStringExtra("com.dorbevan.EXTRA_EXPLORE_FILTER");
        final List<String> filterList = getIntent().getStringArrayListExtra("com.dorbevan.EXTRA_EXPLORE_FILTER_LIST");

        // A search action wins over both extras, and a single filter string wins over a filter
        // list; with neither, explore runs with null.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            searchFromIntent(getIntent());
        } else if (!TextUtils.isEmpty(filter)) {
            // Only the two filter-extra paths log an AddTagEvent; the search path and the empty
            // path don't.
            new AddTagEvent(getPageName()).log(getDorbevanApp());
            Filter newTag = new SearchFilter(filter);
            presenter.explore(Collections.singletonList(newTag));
        } else if (filterList != null && filterList.size() > 0) {
            new AddTagEvent(getPageName()).log(getDorbevanApp());
            presenter.explore(SearchFilter.listFromStringList(filterList));
        } else {
            presenter.explore(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-attaches after onStop detached, so on first launch the presenter is attached twice:
        // once in onCreate and again here.
        presenter.attachView(this);
    }

    @Override
    protected void onStop() {
        presenter.detachView();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the old one so later getIntent calls see it; only search actions
        // are acted on, and filter extras in a new intent are ignored.
        setIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchFromIntent(intent);
        }
    }

    /**
     * Reports the search screen to the tracker, then hands the query to the search view; the query
     * is null if the intent has no QUERY extra.
     */
    private void searchFromIntent(Intent intent) {
        getDorbevanApp().getTracker().onSearchScreen();
        String query = intent.getStringExtra(SearchManager.QUERY);
        searchView.search(query);
    }

    /**
     * Rebuilds the tab set from the current content. For example, with mixes and no users
     * showOnlyTags becomes false, the tabs show and the count is 2 (Tags, Playlists); with
     * neither, only Tags remains and the strip is hidden. notifyDataSetChanged runs first so
     * setupWithViewPager rebuilds the tabs from the new count and titles.
     */
    @Override
    public void onResultsChanged() {
        final boolean hasMixes = mMixListView.hasContent();
        final boolean hasUsers = mUserListView.hasContent();
        int tabsVisibility = View.GONE;
        if (hasMixes || hasUsers) {
            showOnlyTags = false;
            tabsVisibility = View.VISIBLE;
        } else {
            showOnlyTags = true;
        }
        mAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(tabsVisibility);
    }

    @Override
    public void onExplore(List<Filter> filters) {
        searchView.onExplore(filters);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        searchView.onFilterSelected(filter);
    }

    /**
     * Tag lists, tag search results, loading states and both mix-set callbacks go to the filter
     * view; mix lists go to the mix view, and user lists to the user view.
     */
    @Override
    public void onUpdateFilters(List<AlgoliaTag> filters, Pagination2 pagination) {
        mFilterListView.onUpdateFilters(filters, pagination);
    }

    @Override
    public void onSearchResult(AlgoliaResponse response) {
        mFilterListView.onSearchResult(response);
    }

    @Override
    public void setTagLoadingState(boolean loading) {
        mFilterListView.setLoadingState(loading);
    }

    @Override
    public void setTagLoadingMoreState(boolean loading) {
        mFilterListView.setLoadingMoreState(loading);
    }

    @Override
    public void onUserResults(List<AutocompleteItem> users) {
        mUserListView.onUserResults(users);
    }

    @Override
    public void onMixResults(List<Mix> mixes) {
        mMixListView.onUpdateMixes(mixes);
    }

    @Override
    public void setUserLoadingState(boolean loading) {
        mUserListView.setLoadingState(loading);
    }

    @Override
    public void onUpdateMixSet(MixSet mixset) {
        mFilterListView.onUpdateMixSet(mixset);
    }

    @Override
    public void onNewMixSetPage(MixSet mixset) {
        mFilterListView.onNewMixSetPage(mixset);
    }

    @Override
    public void setMixSetLoadingState(boolean loading) {
        // The mix-set loading state is sent to the mix list view, not the filter view that holds
        // the mix-set gallery.
        mMixListView.setLoadingState(loading);
    }

    @Override
    public void onAdditionalUserResults(List<AutocompleteItem> users) {
        mUserListView.onAdditionalUserResults(users);
    }

    @Override
    public void onAdditionalMixResults(List<Mix> mixes) {
        mMixListView.onAdditionalMixResults(mixes);
    }

    @Override
    public IExplorePresenter getPresenter() {
        return presenter;
    }

    @Override
    public String getPageName() {
        return "unified_search";
    }

    /**
     * The activity is its own context, which the adapter uses for its title string lookups.
     */
    @Override
    public Context getContext() { return this; }

    /**
     * Maps pages to the three persistent views. Page 0 is always tags. Page 1 is mixes if they
     * exist, otherwise users, otherwise tags. Page 2 is users only when both mixes and users
     * exist.
     */
    private final class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final boolean hasMixes = mMixListView.hasContent();
            final boolean hasUsers = mUserListView.hasContent();
            View v = null;
            switch (position) {
                case 0:
                    v = mFilterListView;
                    break;
                case 1:
                    if (hasMixes) {
                        v = mMixListView;
                    } else if (hasUsers) {
                        v = mUserListView;
                    }else {
                        v = mFilterListView;
                    }
                    break;
                case 2:
                    if (hasUsers && hasMixes) {
                        v = mUserListView;
                    }
                    break;
            }

            // The view is returned as the page key, and isViewFromObject compares it by identity.
            container.addView(v, position, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
            return v;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        /**
         * Follows the same page mapping as instantiateItem, so each tab's title matches the view
         * shown on its page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            boolean hasMixes = mMixListView.hasContent();
            boolean hasUsers = mUserListView.hasContent();
            switch (position) {
                case 0:
                    return getContext().getString(R.string.tags);
                case 1:
                    if (hasMixes) {
                        return getContext().getString(R.string.playlists);
                    } else if (hasUsers) {
                        return getContext().getString(R.string.people);
                    } else {
                        return getContext().getString(R.string.tags);
                    }
                case 2:
                    if (hasUsers & hasMixes) {
                        return getContext().getString(R.string.people);
                    } else if (hasMixes) {
                        return getContext().getString(R.string.playlists);
                    } else if (hasUsers) {
                        return getContext().getString(R.string.people);
                    } else {
                        return getContext().getString(R.string.tags);
                    }
                default:
                    return "";
            }
        }

        /**
         * After notifyDataSetChanged, tells the pager where each existing page now belongs. The
         * user view sits at 2 when mixes also exist and at 1 otherwise, the mix view at 1, the
         * filter view at 0. Anything else gets POSITION_NONE and is destroyed, which includes the
         * mix and user views whenever showOnlyTags is true.
         */
        @Override
        public int getItemPosition(Object object) {
            boolean hasMixes = mMixListView.hasContent();
            boolean hasUsers = mUserListView.hasContent();
            if (isViewFromObject(mUserListView, object) && !showOnlyTags && hasUsers) {
                if (hasMixes) {
                 return 2;
                } else {
                    return 1;
                }
            } else if (isViewFromObject(mMixListView, object) && !showOnlyTags && hasMixes) {
                return 1;
            } else if (isViewFromObject(mFilterListView, object)) {
                return 0;
            } else {
                return PagerAdapter.POSITION_NONE;
            }
        }

        @Override
        public int getCount() {
            // the tags tab is always present; mixes and users add a tab each when they have content
            int count = 1;
            // showOnlyTags guards both checks, so content that arrives after onResultsChanged last
            // ran adds no tab until that method runs again.
            if (!showOnlyTags) {
                if (mMixListView.hasContent()) {
                    count++;
                }
                if (mUserListView.hasContent()) {
                    count++;
                }
            }

            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
