/*
 * Loads explore filters page by page for each combination of filter names, caches the merged
 * results, and tells DataChangeListeners through Bundles keyed by a composite string.
 * requestFilters serves pages already loaded from the cache, and otherwise calls fetchFilters. On
 * success, fetchFilters appends the page, records the page number, stores any first-page mix set
 * in the mix sets controller and notifies listeners. mCurrentlyFetchingCompositeKey marks the key
 * with a request in flight. Free-form text search runs separately and reports through
 * GET_FREEFORM_SEARCH_RESULT.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.os.Bundle;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.Filters;
import com.dorbevan.commons.model.nlp.Search;
import com.dorbevan.commons.model.nlp.SearchMixSetResponse;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.util.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExploreController extends BaseDataController<DataChangeListener> {
    /**
     * One Filters object per composite key; later pages are appended into it.
     */
    private final ConcurrentHashMap<String, Filters> mFiltersMap = new ConcurrentHashMap<>();
    /**
     * Last page number fetched for each key; requestFilters treats it as the count of pages
     * loaded.
     */
    private final ConcurrentHashMap<String, Integer> mPagesLoadedMap = new ConcurrentHashMap<>();
    /**
     * Key of the request in flight; null or "" means none is in flight.
     */
    private volatile String mCurrentlyFetchingCompositeKey;

    /**
     * Page size sent to the API with every request.
     */
    public static final int FILTERS_PER_PAGE = 100;


    public ExploreController(Context context) {
        super(context);
    }

    @Override
    public void purge() {
    }

    @Override
    public void reset() {

    }

    public Filters getFiltersByCompositeId(String compositeId) {
        return mFiltersMap.get(compositeId);
    }

    public void requestFiltersNextPage(ArrayList<String> filters) {
        final String compositeKey = createCompositeFilterKey(filters);
        // The next page is the loaded count plus one; for example, two pages loaded gives page 3,
        // and none loaded gives page 1.
        final int currentLoadedPagesForThisCompositeKey = getNumberOfLoadedPagesByCompositeId(compositeKey);
        requestFilters(currentLoadedPagesForThisCompositeKey + 1, filters);
    }

    public void requestFilters(int page, ArrayList<String> filters) {
        final String compositeKey = createCompositeFilterKey(filters);
        // A page of zero or less is treated as page 1.
        page = (page > 0) ? page : 1;
        final Filters filtersForCompositeKey = getFiltersByCompositeId(compositeKey);

        if(filtersForCompositeKey != null) {
            final int loadedPages = getNumberOfLoadedPagesByCompositeId(compositeKey);
            // Cached pages are answered at once without a request. For example, with 3 pages
            // loaded, asking for page 2 notifies listeners immediately, while page 4 fetches; the
            // cached answer carries the smart id when a mix set is stored.
            if(page <= loadedPages) {
                if(filtersForCompositeKey.mix_set != null) {
                    notifySuccess(filters, filtersForCompositeKey.mix_set.smart_id);
                }
                else {
                    notifySuccess(filters);
                }
            }
            else {
                fetchFilters(page, filters, compositeKey);
            }
        }
        else{
            fetchFilters(page, filters, compositeKey);
        }
    }


    public String createCompositeFilterKey(ArrayList<String> filters) {
        final String compositeId;
        // Names are concatenated with no separator, so ["rock","chill"] gives "rockchill"; an
        // empty list gives "NOFILTER". The list must not be null.
        if(filters.size() > 0) {
            compositeId = StringUtil.join(filters, "");
        }
        else {
            compositeId = "NOFILTER";
        }
        return compositeId;
    }

    private void fetchFilters(final int page, final ArrayList<String> filters, final String compositeKey) {
        // A request for the key already in flight is dropped. A different key overwrites the
        // marker and starts its own request.
        if((mCurrentlyFetchingCompositeKey == null) || (!compositeKey.equals(mCurrentlyFetchingCompositeKey))) {
            mCurrentlyFetchingCompositeKey = createCompositeFilterKey(filters);
            // Listeners get the loading event before the request is sent.
            notifyLoading();
            new DorbevanApi(mApp).exploreFiltersDev(filters, page, FILTERS_PER_PAGE, new E8Callback<Filters>() {
                @Override
                public boolean hardFailure(int statusCode) {
                    // Clears the marker, then defers to the default handling; this controller
                    // sends its listeners no failure event.
                    mCurrentlyFetchingCompositeKey = "";
                    return super.hardFailure(statusCode);
                }

                @Override
                public boolean softFailure(Filters failedFilters, int statusCode) {
                    mCurrentlyFetchingCompositeKey = "";
                    return super.softFailure(failedFilters, statusCode);
                }

                @Override
                public void success(Filters loadedFilters, int i) {
                    // The marker is reset on success or failure so this key can be fetched again.
                    // clearFilter is the other place that resets it.
                    mCurrentlyFetchingCompositeKey = "";
                    // A null body or null filter list leaves the cache and page count untouched
                    // and notifies no one.
                    if(loadedFilters != null && loadedFilters.filters != null) {
                        updateFilters(loadedFilters, compositeKey);
                        // The counter is set to this page, not incremented; requestFilters only
                        // fetches pages beyond it, so the counter grows.
                        updateLoadedPages(compositeKey, page);

                        // Only page 1 carries the mix set to the mix sets controller and the smart
                        // id to listeners; later pages notify without it.
                        if(page == 1 && loadedFilters.mix_set != null) { //store the mix set up front
                            mApp.getMixSetsController().addMixFromFilter(loadedFilters);
                            notifySuccess(filters, loadedFilters.mix_set.smart_id);
                        }
                        else {
                            notifySuccess(filters);
                        }

                    }

                }
            });
        }
        else {
            return; //if already fetching this one, return.
        }
    }

    private void notifyLoading() {
        synchronized (mListeners) {
            // Listeners are called on a copy taken under the lock, so a listener that removes
            // itself during the callback does not disturb the loop.
            for(final DataChangeListener listener: new CopyOnWriteArrayList<>(mListeners)) {
                if(listener != null) {
                    listener.onDataSetLoading(Actions.GET_EXPLORE_FILTERS, null);
                }
            }
        }
    }

    private void updateLoadedPages(final String compositeKey, final int page) {
        mPagesLoadedMap.put(compositeKey, page);
    }

    private void updateFilters(final Filters newFilters, final String compositeKey) {
        // Null data or a null or empty key is ignored.
        if((newFilters != null) && (newFilters.filters != null) && (compositeKey != null) && !compositeKey.isEmpty()) {
            final Filters loadedFilters = getFiltersByCompositeId(compositeKey);
            if(loadedFilters != null) {
                if(loadedFilters.filters == null) {
                    // The first page is stored by reference, and later pages are added onto its
                    // list. For example, two pages of 100 leave 200 entries under one key.
                    loadedFilters.filters = newFilters.filters;
                }
                else {
                    loadedFilters.filters.addAll(newFilters.filters);
                }
            }
            else {
                mFiltersMap.put(compositeKey, newFilters);
            }
        }
    }

    public int getNumberOfLoadedPagesByCompositeId(final String compositeKey) {
        final Integer nPages = mPagesLoadedMap.get(compositeKey);
        // Returns 0 for a key that has never loaded.
        return nPages != null ? nPages : 0;
    }

    public void searchFreeFormText(final String query) {
        // Searches have no in-flight guard; each call sends its own request.
        new DorbevanApi(mApp).searchFreeForm(query, new E8Callback<SearchMixSetResponse>() {
            @Override
            public boolean hardFailure(int statusCode) {
                notifySearchFailure(query);
                return true;
            }

            @Override
            public boolean softFailure(SearchMixSetResponse searchMixSetResponse, int statusCode) {
                notifySearchFailure(query);
                return true;
            }

            @Override
            public void success(SearchMixSetResponse searchMixSetResponse, int statusCode) {
                if(searchMixSetResponse != null) {
                    // The mix set is replaced only when the search reports mixes, but listeners
                    // are notified in both cases.
                    if(searchMixSetResponse.search.has_mixes) {
                        mApp.getMixSetsController().setMixSet(searchMixSetResponse.mix_set);
                    }
                    notifySearchSuccess(query, searchMixSetResponse.search);
                }
            }
        });
    }

    private void notifySearchFailure(String query) {
        // Failure is reported as the same search event, with no extra_search entry in the Bundle.
        notifySearchSuccess(query, null);
    }

    private void notifySearchSuccess(String query, Search search) {
        final Bundle extras = new Bundle();

        if (query != null) {
            extras.putString("extra_query", query);
        }

        if (search != null) {
            extras.putSerializable("extra_search", search);
        }

        synchronized (mListeners) {
            for (final DataChangeListener listener : new CopyOnWriteArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onDataSetChanged(Actions.GET_FREEFORM_SEARCH_RESULT, extras);
                }
            }
        }
    }

    private void notifySuccess(final ArrayList<String> filters, final String smartId) {
        // The Bundle always carries the composite key, so a listener can read the cached data with
        // getFiltersByCompositeId.
        final Bundle extras = getBundleForFilters(filters);

        if (smartId != null) {
            extras.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", smartId);
        }

        synchronized (mListeners) {
            for (final DataChangeListener listener: new CopyOnWriteArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onDataSetChanged(Actions.GET_EXPLORE_FILTERS, extras);
                }
            }
        }
    }

    private void notifySuccess(final ArrayList<String> filters) {
        final boolean mobileSafeBrowse = (mApp.getAppData() != null && mApp.getAppData().currentUser != null)
                ? mApp.getAppData().currentUser.mobile_safe_browse
                : true;

        // Notifies with no smart id.
        notifySuccess(filters, null);
    }


    private Bundle getBundleForFilters(ArrayList<String> filters) {
        final Bundle extras = new Bundle();
        extras.putString("com.dorbevan.EXTRA_EXPLORE_FILTER_COMPOSITE_KEY", createCompositeFilterKey(filters));
        return extras;
    }

    /**
    * Clears the in-flight key so that the same filters can be fetched again.
    */
    public void clearFilter() {
        mCurrentlyFetchingCompositeKey = "";
    }
}
