package com.dorbevan.explore.presenter;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.view.IExploreView;
import com.dorbevan.framework.presenter.IPresenter;

import java.util.List;

/**
 * Contract between the explore view and its presenter. The selected filters drive a paged tag
 * browse of TAGS_PER_PAGE tags per page and the mix set shown for them. Search runs alongside and
 * also returns users and mixes when no filter is selected. The getters report the state as last
 * loaded, and getSelectedFilters returns a copy.
 */
public interface IExplorePresenter extends IPresenter<IExploreView> {

    /**
     * The number of tag results to request each time.
     */
    int TAGS_PER_PAGE = 50;

    /**
     * Clear all data and request explore results with the given filters.
     */
    void explore(List<Filter> filters);

    /**
     * Clear results, add the filter and perform a request.
     * @param filter The filter to add before requesting a response.
     */
    void selectFilter(Filter filter);

    /**
     * Remove filter from filter list and perform a request.
     */
    void deselectFilter(Filter filter);

    /**
     * Access the number of filters currently selected.
     */
    int getSelectedFilterCount();

    /**
     * Access the number of mixes currently in the explore data set.
     */
    int getMixesCount();

    /**
     * Access a copy of the list of currently selected filters.
     */
    List<Filter> getSelectedFilters();

    /**
     * Search for tags, users and mixes using the query string.
     */
    void search(String query);

    /**
     * Clear out the data associated with the search paths.
     */
    void clearSearch();

    /**
     * Get additional paginated user search results.
     */
    void requestMoreUserSearchResults();

    /**
     * Get additional paginated mix search results.
     */
    void requestMoreMixSearchResults();

    /**
     * Get the smart id for currently loaded mixes.
     */
    String getCurrentSmartId();

    /**
     * Perform a request to load the next page of the current mixset.
     */
    void requestMoreMixes();

    /**
     * Perform a request to load more tags
     */
    void requestMoreTags();

    /**
     * Get the list of mixes loaded for the current explore results.
     *
     * @return The loaded explore mixes.
     */
    List<Mix> getExploreMixResults();

    /**
     * Return the mixset most recently loaded.
     */
    MixSet getLastMixSetResult();

    /**
     * Clear out this presenter's local data.
     */
    void clear();
}
