/*
 * Drives the explore screen: it keeps the selected filters, browses tags for them page by page,
 * shows the mix set that comes with each browse answer, and runs text searches for tags, users and
 * mixes. attachView starts a background HandlerThread that search() posts its work to, and
 * detachView stops it. Browse answers pass through requestNextTagPage, which stores the response
 * and appends its tags before handing it to a listener: mExploreCallback for fresh requests, or an
 * inline listener when paging. A generation counter, bumped on every clear, drops browse answers
 * that arrive after the filters changed, and every view call is guarded by hasView() because
 * answers can come back after detach.
 */
package com.dorbevan.explore.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.PaginatedAutocompleteResponse;
import com.dorbevan.commons.model.Pagination2;
import com.dorbevan.commons.model.apiresponses.NewMixSetResponse;
import com.dorbevan.commons.model.v3.MixAutocompleteResponse;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.ObjectCallback;
import com.dorbevan.explore.model.AlgoliaTag;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.model.response.AlgoliaResponse;
import com.dorbevan.explore.view.IExploreView;
import com.dorbevan.framework.presenter.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class ExplorePresenter extends Presenter<IExploreView> implements IExplorePresenter {

    /**
     * The mix set from the latest browse answer; its pagination drives requestMoreMixes, and it is
     * null after any clear.
     */
    private MixSet mLastMixSet;
    private  MixSetsController mixSetsController;

    /**
     * Created only by clear(); explore() calls clear() first, so the other methods that read this
     * list rely on explore or clear having run.
     */
    private List<Filter> mFilters;
    /**
     * Tags gathered across browse pages. It is replaced with a new list rather than emptied, so a
     * list already passed to onUpdateFilters stops changing.
     */
    private List<AlgoliaTag> mTagResults;
    /**
     * Mixes from the first mix-set page plus every page appended by requestMoreMixes.
     */
    private List<Mix> mExploreMixResults = new ArrayList<>();
    private String mCurrentSmartId;

    /**
     * The latest first or next page of each search, kept so the requestMore methods can ask for
     * the following page; both are nulled when a new search starts.
     */
    private MixAutocompleteResponse lastMixSearchResponse;
    private PaginatedAutocompleteResponse lastUserSearchResponse;
    private AlgoliaResponse mLastExploreResponse;
    private Handler mSearchHandler;
    private HandlerThread mSearchThread;
    /**
     * Set while a mix-set next-page request is in flight, so repeated calls don't request pages on
     * top of each other.
     */
    private boolean mIsLoadingMixSetPage = false;
    /**
     * requestNextTagPage captures this value and ignores answers whose value no longer matches.
     * For example, selecting A sends a request at generation 1; selecting B bumps it to 2 before
     * A's answer arrives, so A's answer is dropped.
     */
    private int mBrowseGeneration = 0;

    @Inject
    public ExplorePresenter(Context context) {
        super(context);
        mixSetsController = getApplication().getMixSetsController();
    }

    @Override
    public void attachView(IExploreView view) {
        super.attachView(view);
        // Creates the thread and handler here so search() has somewhere to post; both are also
        // created lazily if they are missing.
        ensureSearchThread();
        ensureSearchHandler();
    }

    @Override
    public void detachView() {
        super.detachView();
        // The handler is dropped along with the thread because its looper belongs to the thread
        // being quit; the next attach or search builds a fresh pair.
        stopSearchThread();
        mSearchHandler = null;
    }

    private void ensureSearchThread() {
        if (mSearchThread == null) {
            // Create and start the search thread if there isn't one yet.
            mSearchThread = new HandlerThread("ExploreSearchThread");
            mSearchThread.start();
        }
    }

    private void stopSearchThread() {
        if (mSearchThread != null) {
            // quitSafely (API 18 and later) lets messages that are already due finish first, while
            // quit discards everything still queued; older versions only offer quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mSearchThread.quitSafely();
            } else {
                mSearchThread.quit();
            }

            mSearchThread = null;
        }
    }

    private void ensureSearchHandler() {
        // The thread must exist first because the Handler is bound to its looper.
        ensureSearchThread();

        if (mSearchHandler == null) {
            mSearchHandler = new Handler(mSearchThread.getLooper());
        }
    }

    @Override
    public void explore(List<Filter> newFilters) {
        // First clear all results
        clear();

        // A null list browses with no filters. Because clear() nulled the last response, the
        // request below always asks for page 1.
        if (newFilters != null) {
            mFilters.addAll(newFilters);

            if (hasView()) {
                if (newFilters.size() > 0) getView().onExplore(mFilters);
                getView().setMixSetLoadingState(true);
            }
        }

        if (hasView()) {
            getView().onExplore(mFilters);
            getView().setTagLoadingState(true);
            getView().onUserResults(null);
            getView().onResultsChanged();
        }

        requestNextTagPage(mExploreCallback);
    }

    @Override
    public void selectFilter(Filter filter) {
        // Keeps the filters but drops the last response and bumps the generation, so the browse
        // restarts at page 1 and any in-flight answer is ignored.
        clearResults();

        mFilters.add(filter);

        requestNextTagPage(mExploreCallback);

        if (hasView()) {
            getView().setTagLoadingState(true);
            getView().setMixSetLoadingState(true);
            getView().onFilterSelected(filter);
            getView().onUserResults(null);
            getView().onResultsChanged();
        }
    }

    @Override
    public void deselectFilter(Filter filter) {
        clearResults();

        // Removal uses equals: AlgoliaTag matches by term, while SearchFilter does not override
        // equals, so it is removed only by identity.
        mFilters.remove(filter);

        requestNextTagPage(mExploreCallback);

        if (hasView()) {
            if (mFilters.isEmpty())
                getView().onUpdateMixSet(null);
            getView().setTagLoadingState(true);
            getView().setMixSetLoadingState(true);
            getView().onUserResults(null);
            getView().onResultsChanged();
        }
    }

    @Override
    public void search(final String query){
        ensureSearchHandler();

        // Nulling these makes the requestMore search methods do nothing until the new first pages
        // arrive.
        lastUserSearchResponse = null;
        lastMixSearchResponse = null;

        // If the thread is not alive, the query is dropped without any request.
        if (mSearchThread.isAlive()) {
            mSearchHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Users and mixes are searched only when no filter is selected; with filters
                    // present, only tags are searched. The list is read on the search thread.
                    final boolean shouldDoUserMixSearch = mFilters.isEmpty();

                    // View calls must happen on the main thread, so the loading states are posted
                    // there, before the requests go out, so that no answer can arrive ahead of them.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasView()) {
                                getView().setTagLoadingState(true);
                                getView().onUpdateMixSet(null);

                                if (shouldDoUserMixSearch) {
                                    getView().setUserLoadingState(true);
                                    getView().setMixSetLoadingState(true);
                                }

                                getView().onResultsChanged();
                            }
                        }
                    });

                    // The requests go out from the search thread, and each result is pushed back
                    // to the main thread with runOnMainThread before it touches the view.
                    tagSearch(query);
                    if (shouldDoUserMixSearch) {
                        userSearch(query);
                        mixSearch(query);
                    }
                }
            });
        }
    }

    @Override
    public void requestMoreUserSearchResults() {
        // Only continues an existing search that has another page; each answer replaces the stored
        // response, so the next call moves on one more page.
        if (lastUserSearchResponse != null && lastUserSearchResponse.hasNextPage()) {
            api().nextUserAutocompletePage(lastUserSearchResponse, new E8Callback<PaginatedAutocompleteResponse>() {
                @Override
                public void success(PaginatedAutocompleteResponse response, int statusCode) {
                    lastUserSearchResponse = response;

                    if (hasView()) getView().onAdditionalUserResults(response.users);
                }
            });
        }
    }

    @Override
    public void requestMoreMixSearchResults() {
        if (lastMixSearchResponse != null && lastMixSearchResponse.hasNextPage()) {
            api().nextMixAutocompletePage(lastMixSearchResponse, new E8Callback<MixAutocompleteResponse>() {
                @Override
                public void success(MixAutocompleteResponse response, int statusCode) {
                    lastMixSearchResponse = response;
                    if (hasView()) getView().onAdditionalMixResults(response.getMixes());
                }
            });
        }
    }

    private void tagSearch(String query) {
        api().algoliaSearch(query, new E8Callback<AlgoliaResponse>() {
            @Override
            public void success(final AlgoliaResponse response, int arg1) {
                // A null response changes nothing in the view.
                if (response != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasView()) {
                                getView().onSearchResult(response);
                                getView().setTagLoadingState(false);
                                getView().onResultsChanged();
                            }
                        }
                    });
                }
            }
        });

    }

    private void userSearch(String query) {
        api().searchUsers(query, 10, 1, new E8Callback<PaginatedAutocompleteResponse>() {
            @Override
            public void success(final PaginatedAutocompleteResponse response, int arg1) {
                // Stored even when null, so a null answer also stops requestMoreUserSearchResults
                // from paging.
                lastUserSearchResponse = response;
                if (response != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasView()) {
                                getView().onUserResults(response.users);
                                getView().setUserLoadingState(false);
                                getView().onResultsChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    private void mixSearch(String query) {
        api().searchMixes(query, 10, 1, new E8Callback<MixAutocompleteResponse>() {
            @Override
            public void success(final MixAutocompleteResponse response, int arg1) {
                lastMixSearchResponse = response;
                if (response != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasView()) {
                                getView().onMixResults(response.getMixes());
                                getView().setMixSetLoadingState(false);
                                getView().onResultsChanged();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void clearSearch() {
        // Blanks the search results, then rebuilds the tag list from the most recent browse
        // response only and shows it with that response's pagination.
        clearSearchUi();
        clearTagResults();
        updateTags(mLastExploreResponse);
        updateFilterListView(mTagResults, mLastExploreResponse != null ? mLastExploreResponse.getPagination() : null);
    }

    private void clearSearchUi() {
        if (hasView()) {
            getView().onMixResults(null);
            getView().onUserResults(null);
            getView().onResultsChanged();
        }
    }

    @Override
    public void requestMoreTags() {
        // Pages only when the last browse answer has a next page. The inline listener updates the
        // tag list and the loading-more state but, unlike mExploreCallback, leaves the mix set
        // alone.
        if (hasNextPage()) {
            if (hasView()) getView().setTagLoadingMoreState(true);
            requestNextTagPage(new OnResultListener<AlgoliaResponse>() {
                @Override
                public void onResult(AlgoliaResponse response) {
                    // By the time this runs, requestNextTagPage has already stored the response
                    // and appended its tags to mTagResults.
                    updateFilterListView(mTagResults, response.getPagination());

                    if (hasView()) getView().setTagLoadingMoreState(false);
                }
            });
        }
    }

    @Override
    public void requestMoreMixes() {

        // Needs no request already in flight and a mix set whose pagination has a next path; the
        // flag is set before sending and cleared in success.
        if (!mIsLoadingMixSetPage && mLastMixSet != null && mLastMixSet.pagination != null && mLastMixSet.pagination.next_page_path != null) {
            mIsLoadingMixSetPage = true;
            api().nextMixsetPage(mLastMixSet.pagination.next_page_path, false, new E8Callback<NewMixSetResponse>() {
                @Override
                public void success(NewMixSetResponse response, int statusCode) {
                    if (response != null && response.mix_set != null) {
                        // The controller gets the new page before its mixes are appended to the
                        // local list and passed to the view.
                        mixSetsController.updateMixSet(response.mix_set);
                        mExploreMixResults.addAll(response.mix_set.getMixes());

                        if (hasView())
                            getView().onNewMixSetPage(response.mix_set);
                    }
                    mIsLoadingMixSetPage = false;
                }
            });
        }
    }

    @Override
    public int getSelectedFilterCount() {
        return mFilters.size();
    }

    @Override
    public int getMixesCount() {
        return mExploreMixResults == null ? 0 : mExploreMixResults.size();
    }

    @Override
    public List<Filter> getSelectedFilters() {
        // A copy, so callers cannot change the selection; getExploreMixResults, by contrast,
        // returns the live list.
        return new ArrayList<>(mFilters);
    }

    @Override
    public String getCurrentSmartId() {
        return mCurrentSmartId;
    }

    @Override
    public List<Mix> getExploreMixResults() {
        return mExploreMixResults;
    }

    @Override
    public MixSet getLastMixSetResult() {
        return mLastMixSet;
    }


    @Override
    public void clear() {
        clearLastExploreResponse();
        clearFilters();
        clearTagResults();
    }

    /**
     * Like clear() but keeps the selected filters, which selectFilter and deselectFilter need.
     */
    private void clearResults() {
        clearLastExploreResponse();
        clearTagResults();
    }

    private void clearTagResults() {
        mTagResults = new ArrayList<>();
    }

    private void clearFilters() {
        mFilters = new ArrayList<>();
    }

    private void clearLastExploreResponse() {
        // Bumping first makes every browse request already in flight stale.
        mBrowseGeneration++;
        mCurrentSmartId = null;
        mLastExploreResponse = null;
        mLastMixSet = null;
        mExploreMixResults = new ArrayList<>();
    }

    private final OnResultListener<AlgoliaResponse> mExploreCallback = new OnResultListener<AlgoliaResponse>() {
        @Override
        public void onResult(AlgoliaResponse response) {
            // Handles a fresh browse: shows the tags and the mix set, then blanks any search
            // results, because browsing replaces the search view.
            updateFilterListView(mTagResults, response.getPagination());
            updateMixSet(response.getMixSet());

            clearSearchUi();

            if (mFilters != null && mFilters.size() > 0 && hasView()) {
                getView().onResultsChanged();
            }
        }
    };

    private void updateTags(AlgoliaResponse response) {
        if (response != null && response.hasResults())
            mTagResults.addAll(Arrays.asList(response.getResults()));
    }

    private boolean hasNextPage() {
        return mLastExploreResponse != null && mLastExploreResponse.hasNextPage();
    }

    private void requestNextTagPage(final OnResultListener<AlgoliaResponse> listener) {
        int page;

        // Continues from the last answer's next page, or starts at 1. For example, after a clear
        // the page is 1; after an answer whose next page is 2, requestMoreTags asks for 2. The
        // hasNextPage check guarantees the Integer is non-null before it is unboxed.
        if (mLastExploreResponse != null && mLastExploreResponse.hasNextPage()) {
            page = mLastExploreResponse.getPagination().getNextPage();
        } else {
            page = 1;
        }

        final int generation = mBrowseGeneration;
        api().algoliaBrowse(mFilters, page, TAGS_PER_PAGE, new E8Callback<AlgoliaResponse>() {
            @Override
            public void success(AlgoliaResponse response, int arg1) {
                // Null and stale answers are dropped without calling the listener.
                if (response != null && generation == mBrowseGeneration) {
                    // The response is stored before the listener runs so hasNextPage sees the new
                    // pagination, and the tags are appended so the listener can show them.
                    mLastExploreResponse = response;
                    updateTags(response);
                    listener.onResult(response);
                }
            }
        });
    }

    private void updateFilterListView(List<AlgoliaTag> tags, Pagination2 pagination) {
        if (hasView()) {
            getView().onUpdateFilters(tags, pagination);
            getView().setTagLoadingState(false);
        }
    }

    private void updateMixSetView(MixSet mixSet) {
        if (hasView()) {
            getView().onUpdateMixSet(mixSet);
            getView().setMixSetLoadingState(false);
            getView().onResultsChanged();
        }
    }

    /**
     * A null or empty set clears the smart id and shows an empty mix set. Otherwise the mixes are
     * appended and, with a view attached, a page view is logged and the controller is given the
     * set. A new non-null smart id is recorded and the full set is ensured in the controller; a
     * null or repeated id resets to null and the set is shown directly. For example, with the
     * current id null and smart_id "x", the current id becomes "x", and if the controller lacks
     * "x" the view updates from requestSetById's callback.
     */
    private void updateMixSet(MixSet mixSet) {
        this.mLastMixSet = mixSet;

        if (mixSet == null || mixSet.getMixes() == null || mixSet.getMixes().size() == 0) {
            mCurrentSmartId = null;
            updateMixSetView(null);
            return;
        }

        mExploreMixResults.addAll(mixSet.getMixes());

        if (hasView()) {
            new PageViewEvent(getView().getPageName()).smartId(mixSet.smart_id).log(getApplication());
            mixSetsController.setMixSet(mixSet);

            if (mixSet.smart_id != null && !mixSet.smart_id.equals(mCurrentSmartId)) {
                mCurrentSmartId = mixSet.smart_id;
            } else {
                mCurrentSmartId = null;
                updateMixSetView(mixSet);
                return;
            }

            if (mixSetsController.getMixSetById(mCurrentSmartId) == null || mixSetsController.getMixesFromSet(mCurrentSmartId).isEmpty())
                mixSetsController.requestSetById(mCurrentSmartId, false, new ObjectCallback<MixSet>() {
                    @Override
                    public void onObject(MixSet mixSet) {
                        updateMixSetView(mixSet);
                    }
                });
            else {
                updateMixSetView(mixSet);
            }
        }
    }

}
