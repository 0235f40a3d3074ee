/*
 * Shows a user's collections on a profile tab, using the user cached in the shared
 * ProfileController. If the user is not cached, init requests activity page 1, and the list
 * appears on the following data update. Collections have no paging. A click opens the mix list for
 * the collection's slug.
 */
package com.dorbevan.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.User;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.CollectionsAdapter;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.CollectionListActionListener;
import com.dorbevan.util.Utils;

public class CollectionsListViewManager extends ProfileListViewManager implements CollectionListActionListener {

    private final DorbevanApp mApp;
    private final ProfileController mProfileController;
    private final int mUserId;
    private CollectionsAdapter mAdapter;

    public CollectionsListViewManager(final Context context, final Fragment fragment, final int userId, final View loadingView) {
        super(fragment, loadingView);
        mApp = (DorbevanApp) context.getApplicationContext();
        mProfileController = mApp.getProfileController();
        mUserId = userId;
        mListView.setDividerHeight(Utils.dpToPx(10));
        mListView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_smoke));

    }

    @Override
    public void init() {
        if (mProfileController.getUserByid(mUserId) != null) {
            onDataUpdate();
        } else {
            // The same user activity request as the about tab; it fills the cached user that
            // onDataUpdate reads.
            mProfileController.requestUserActivity(mUserId, 1);
        }
    }


    @Override
    public void requestNextPage() {
        // Ignore
    }

    @Override
    public boolean hasNextPage() {
        return false;
    }

    @Override
    public int getNoResultsTextResource() {
        if (mApp.getAppData().currentUser != null && mUserId == mApp.getAppData().currentUser.id) {
            return R.string.no_collections_found_self;
        }
        return R.string.no_collections_found;
    }

    @Override
    public int getNoResultsImageResource() {
        return R.drawable.collections_empty;
    }

    @Override
    public void onDataUpdate() {
        if (mUserId > 0) {
            User user = mProfileController.getUserByid(mUserId);
            if (user == null) {
                return;
            }

            // Create or update listView
            if (mAdapter == null) {
                // The adapter is created only once the user has a collections list. Before that,
                // the list stays empty and no empty state is decided.
                if (user.collections != null) {
                    mAdapter = new CollectionsAdapter(mFragment.getActivity(), user.collections, this);
                    mListView.setAdapter(mAdapter);
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

        // This runs outside the user id check, but only after an adapter exists, so an update
        // before any collections arrived changes nothing.
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                showNoResults();
            } else {
                hideNoResults();
            }
        }
    }

    @Override
    public void onCollectionClicked(final String slug, final String title) {
        // Opens the list with the collection's slug and title, passing 0 as the third argument.
        // The fragment must implement ActivityLauncher or the cast fails.
        final Intent intent = DorbevanIntentFactory.mixListIntent(mApp, slug, 0, title);
        ((ActivityLauncher) mFragment).startActivityWithIntent(intent, true);
    }
}
