/*
 * Caches paged reviews for each mix id and tells registered listeners when a load starts and when
 * reviews are ready. request either replays the cached result or fetches a page from the API. A
 * successful fetch first merges that page into the cached Reviews, then records the page number,
 * then notifies listeners with a Bundle that carries only the mix id, so listeners call get to
 * read the data. reload drops one mix's cache before a forced request for page 1.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.os.Bundle;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.Reviews;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.listeners.DataChangeListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReviewsController extends BaseDataController<DataChangeListener> {

    /**
     * Reviews per mix id; later pages are appended into the list of the first stored object rather
     * than replacing it.
     */
    private ConcurrentHashMap<Integer, Reviews> mMixReviewsMap = new ConcurrentHashMap<Integer, Reviews>();
    /**
     * Page number of the latest successful fetch per mix, which getNumberOfLoadedPages reads as
     * the count of loaded pages.
     */
    private ConcurrentHashMap<Integer,Integer> mPagesLoadedMap = new ConcurrentHashMap<Integer,Integer>();

    public ReviewsController(Context context) {
        super(context);
    }

    public Reviews get(int mixId) {
        if (mixId <= 0) {
            return null;
        }

        return mMixReviewsMap.get(mixId);
    }

    public void request(int mixId, boolean forceFetch) {
        request(mixId, 1, forceFetch);
    }

    public void request(int mixId, int page, boolean forceFetch) {
        Reviews reviews = get(mixId);

        // Served from cache only when the list exists, enough pages are recorded and no force is
        // asked; e.g. 2 pages loaded and page 2 requested gives a notify, while page 3 fetches.
        if (reviews != null && reviews.reviews != null && getNumberOfLoadedPages(mixId) >= page && !forceFetch) {
            notifyReviewLoadSuccess(mixId);
        } else {
            fetch(mixId, page);
        }
    }

    /**
     * With nothing loaded yet the count is 0, so this asks for page 1.
     */
    public void requestNextPage(int mixId, boolean forceFetch) {
        request(mixId, getNumberOfLoadedPages(mixId) + 1, forceFetch);
    }

    private void notifyReviewLoadSuccess(int mixId) {
        synchronized (mListeners) {
            Bundle bundle = getBundleForReview(mixId);
            // Iterates over a snapshot copy of the listeners while holding their lock.
            for (DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(mListeners)) {
                if (listener != null) {
                    listener.onDataSetChanged(Actions.GET_MIX_REVIEWS, bundle);
                }
            }
        }
    }

    private void fetch(final int mixId, final int page) {
        notifyLoading();

        final DorbevanApi api = new DorbevanApi(mApp);
        // Asks for 50 reviews per page; only success is handled, and a null body updates nothing
        // and sends no notification.
        api.mixComments(mixId, page, 50, new E8Callback<Reviews>() {

            @Override
            public void success(final Reviews reviews, int status) {
                if (reviews != null) {
                    updateReviews(mixId, reviews);
                    updateLoadedPages(mixId, page);
                    notifyReviewLoadSuccess(mixId);
                }
            }
        });
    }

    private void notifyLoading() {
        synchronized (mListeners) {
            for (DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(mListeners)) {
                listener.onDataSetLoading(Actions.GET_MIX_REVIEWS, null);
            }
        }
    }

    private void updateReviews(int mixId, Reviews reviews) {
        if (reviews == null) {
            return;
        }

        Reviews existingReviews = get(mixId);
        if (existingReviews != null) {
            // If either list is null nothing is merged, yet the page is still recorded as loaded.
            if (existingReviews.reviews != null && reviews.reviews != null) {
                existingReviews.reviews.addAll(reviews.reviews);
            }
        } else {
            mMixReviewsMap.put(mixId, reviews);
        }
    }

    private Bundle getBundleForReview(int mixId) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dorbevan.EXTRA_MIX_ID", mixId);

        return bundle;
    }

    private void updateLoadedPages(int mixId, int page) {
       // Overwrites rather than keeping the maximum, so fetching page 1 after page 3 sets the
       // count back to 1.
       mPagesLoadedMap.put(mixId, page);
    }

    public int getNumberOfLoadedPages(int mixId) {
        Integer pages = mPagesLoadedMap.get(mixId);
        return pages != null ? pages : 0;
    }

    public int getTotalEntries(int mixId) {
        Reviews reviews = get(mixId);

        int totalEntries = 0;
        if (reviews != null && reviews.pagination != null) {
            totalEntries = reviews.pagination.total_entries;
        }

        return totalEntries;
    }

    @Override
    public void reset() {
        // reset swaps in new maps, while purge empties the existing ones.
        mMixReviewsMap = new ConcurrentHashMap<Integer, Reviews>();
        mPagesLoadedMap = new ConcurrentHashMap<Integer, Integer>();
    }

    @Override
    public void purge() {
        mMixReviewsMap.clear();
        mPagesLoadedMap.clear();
    }

    public void reload(int mixId) {
        if (mixId <= 0) {
            return;
        }

        if (get(mixId) != null) {
            mMixReviewsMap.remove(mixId);
            if (mPagesLoadedMap.containsKey(mixId)) {
                mPagesLoadedMap.remove(mixId);
            }
        }

        request(mixId, true);
    }
}
