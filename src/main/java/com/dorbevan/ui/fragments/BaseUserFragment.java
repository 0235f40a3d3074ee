/*
 * Base for lists of users backed by a ProfileController. The empty state is a ViewAnimator whose
 * second child shows a "no results" image and text, and showing it also deactivates the swipe
 * layout. The helpers use fields that subclasses must assign first. isOwnprofile checks whether
 * the listed user is the signed-in one.
 */
package com.dorbevan.ui.fragments;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.UserListActionListener;

import java.util.List;

public abstract class BaseUserFragment extends BaseListFragment implements UserListActionListener, SwipeRefreshLayout.OnRefreshListener {

	protected TextView mOverscrollView;
	protected boolean listLoadingMore;
	protected boolean isInitialRequest = true;
	protected SwipeRefreshLayout swipeLayout;
	protected ListView mListView;
	protected BasicArrayAdapter mAdapter;
	protected LayoutInflater mInflater;
	protected ViewAnimator mListViewEmptyViewAnimator;
	protected ProfileController mController;
	protected int mUserId;
	protected ImageView mNoResultsIV;
	protected TextView mNoResultsTV;
	protected List<ListItem> mListItems;

	protected BaseUserFragment() {
	}

	/**
	 * Displays child index 1 of the animator and hides the overscroll text. Every field used here
	 * must already be set or the call throws.
	 */
	protected void showNoResults() {
		mNoResultsIV.setImageResource(R.drawable.person_empty);
		mNoResultsTV.setText(getString(R.string.no_results_found));
		swipeLayout.setActivated(false);
		mOverscrollView.setVisibility(View.GONE);
		mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
		mListViewEmptyViewAnimator.setDisplayedChild(1);
	}

	protected void hideNoResults() {
		mListViewEmptyViewAnimator.setVisibility(View.GONE);
		mOverscrollView.setVisibility(View.VISIBLE);
		swipeLayout.setActivated(true);
	}

	protected void updateLoadingProgress() {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Example: with a current user id of 42 and mUserId 42 this is true. Missing app data or no
	 * current user gives false.
	 */
	protected boolean isOwnprofile() {
		return  mApp.getAppData() != null && mApp.getAppData().currentUser != null &&
				mUserId == mApp.getAppData().currentUser.id;
	}

	@Override
	public void onRefresh() {
		//semi-dirty hack
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
	}
}
