/*
 * Holds a main view, a progress overlay and an empty-state overlay, and fades the overlays when a
 * list goes from empty to filled or stays empty. The caller passes the old and new lists to
 * checkForEmptyData after each load, and either overlay may be null. Fades use ViewCompat
 * animators, and each fade-out sets its view to GONE when the animation ends.
 */
package com.dorbevan.ui.views.recycler;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

import java.util.List;

public class EmptyViewManager {
    private final View mMainView;
    private final View mProgressView;
    private final View mEmptyView;

    public EmptyViewManager(View mainView, View progressView, View emptyView) {
        mMainView = mainView;
        mProgressView = progressView;
        mEmptyView = emptyView;
    }

    /**
     * A null list counts as empty. Empty to filled fades out each overlay that is showing.
     * Empty to empty fades out progress and fades in the empty view. Old data that
     * was not empty changes nothing.
     */
    public void checkForEmptyData(List oldData, List newData) {
        if ((oldData == null || oldData.isEmpty()) && (newData != null && !newData.isEmpty())) {
            // Only overlays that are currently visible are faded, each from full opacity to 0, and
            // the end listener then sets them to GONE.
            if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE) {
                mProgressView.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(mProgressView, 1);
                ViewCompat.animate(mProgressView)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mProgressView.setVisibility(View.GONE);
                            }
                        })
                        .alpha(0).start();
            }
            if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(mEmptyView, 1);
                ViewCompat.animate(mEmptyView)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        })
                        .alpha(0).start();

            }
        } else if ((oldData == null || oldData.isEmpty()) && (newData == null || newData.isEmpty())) {
            // The progress view is faded out whatever its current visibility, and is made visible
            // first so the fade can be seen.
            if (mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(mProgressView, 1);
                ViewCompat.animate(mProgressView)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                mProgressView.setVisibility(View.GONE);
                            }
                        })
                        .alpha(0).start();
            }

            if (mEmptyView != null) {

                mEmptyView.setVisibility(View.VISIBLE);
                // Fades in from 0. Clearing the listener stops a GONE listener left by an earlier
                // fade-out on this view's animator from hiding the view when this fade ends.
                ViewCompat.setAlpha(mEmptyView, 0);
                ViewCompat.animate(mEmptyView)
                        .setListener(null)
                        .alpha(1).start();
            }
        }
    }
}
