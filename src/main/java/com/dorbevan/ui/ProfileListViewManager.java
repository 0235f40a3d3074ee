/*
 * Binds a fragment's list view and its empty-state views, leaving subclasses to supply paging,
 * data refresh and the no-results text and image. The constructor finds the views in rootView and
 * starts the empty-state animator visible on child 0. showNoResults fills in the subclass
 * resources and switches to child 1, and hideNoResults hides the animator altogether.
 */
package com.dorbevan.ui;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;

public abstract class ProfileListViewManager {
    protected final ListView mListView;
    protected final Fragment mFragment;
    private final TextView mNoResultsTV;
    private final ImageView mNoResultsIV;
    private final ViewAnimator mListViewEmptyViewAnimator;

    /**
     * rootView must contain the list and all three no-results ids; otherwise findViewById returns
     * null and the calls below throw.
     */
    public ProfileListViewManager(Fragment mFragment, View rootView) {
        this.mFragment = mFragment;
        this.mListView = (ListView) rootView.findViewById(android.R.id.list);
        this.mNoResultsTV = (TextView) rootView.findViewById(R.id.no_results_tv);
        this.mNoResultsIV = (ImageView) rootView.findViewById(R.id.no_results_iv);
        this.mListViewEmptyViewAnimator = (ViewAnimator) rootView.findViewById(R.id.mix_list_empty_view_animator);
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        // Child 0 is the state shown before any data arrives; showNoResults later switches to
        // child 1.
        mListViewEmptyViewAnimator.setDisplayedChild(0);
        FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV);
    }

    public abstract void init();

    protected void showNoResults(){
        // Resources are reached through the fragment, so this must run while the fragment is
        // attached.
        mNoResultsTV.setText(mFragment.getResources().getString(getNoResultsTextResource()));
        mNoResultsIV.setImageResource(getNoResultsImageResource());
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        mListViewEmptyViewAnimator.setDisplayedChild(1);
    }

    protected void hideNoResults(){
        // GONE takes the whole animator out of layout; only showNoResults makes it visible again.
        mListViewEmptyViewAnimator.setVisibility(View.GONE);
    }

    public abstract int getNoResultsTextResource();

    public abstract int getNoResultsImageResource();

    /**
     * Paging contract: subclasses report whether more data exists and load it in requestNextPage.
     */
    public abstract boolean hasNextPage();

    public abstract void requestNextPage();

    public abstract void onDataUpdate();
}
