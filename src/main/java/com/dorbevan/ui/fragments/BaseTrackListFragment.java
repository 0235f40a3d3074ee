/*
 * Shows one user's favorite tracks as a paged list backed by the FavoriteTracksController. The
 * user id is saved with the instance state and restored in onActivityCreated. BaseListFragment
 * calls hasNextPage and requestNextPage as the list scrolls near its end. Pull-to-refresh clears
 * the adapter and resets the loading state. Subclasses then fill the list again.
 */
package com.dorbevan.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.Pagination;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.FavoriteTracksController;

public abstract class BaseTrackListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

	protected SwipeRefreshLayout swipeLayout;
	protected TextView tvNoTracks;
	protected BaseAdapter mBaseAdapter;
	protected TextView mOverscrollView;

	protected boolean isInitialRequest = true;
	protected FavoriteTracksController mController;
	protected int mUserId;
	protected ListView mListView;

	private LinearLayout mNoResultsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// init fetches the controller only while it is null, so calling it from both onCreate and
		// onResume is harmless.
		init();
	}

	private void init() {
		if (mController == null) {
			mController = mApp.getFavoriteTracksController();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The id is restored only when saved state exists. Otherwise it keeps whatever value the
		// subclass set.
		if(savedInstanceState != null)
			mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
	}

	@Override
	public void onRefresh() {
		//semi-dirty hack
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				forceNotLoadingData();
				hideNoResults();
			}
		});
		isInitialRequest = true;
		setListAdapter(null);
		mOverscrollView.setVisibility(View.INVISIBLE);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain no_results_layout, no_tracks_text, overscroll_tv and
		// swipe_container, or the lookups below return null.
		View ll = inflater.inflate(R.layout.fav_tracks_fragment, container, false);
		mNoResultsView = (LinearLayout) ll.findViewById(R.id.no_results_layout);
		tvNoTracks = (TextView) ll.findViewById(R.id.no_tracks_text);
		mOverscrollView = (TextView) ll.findViewById(R.id.overscroll_tv);
		FontProvider.setFont(FontProvider.Font.REGULAR, tvNoTracks, mOverscrollView);

		// SwipeRefreshLayout
		swipeLayout = (SwipeRefreshLayout) ll.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue, R.color.eight_blue, R.color.dark_blue);

		return ll;
	}

	/**
	 * Call only once the content view exists, because ListFragment.getListView throws before that.
	 */
	protected void initListView() {
		mListView = getListView();
		mListView.setFadingEdgeLength(0);
	}

	protected void hideNoResults() {
		if (mNoResultsView != null) {
			getListView().setVisibility(View.VISIBLE);
			mNoResultsView.setVisibility(View.GONE);
		}
	}

	protected void showNoResults() {
		if (mNoResultsView != null)
			mNoResultsView.setVisibility(View.VISIBLE);

		if (getListView() != null) {
			getListView().getEmptyView().setVisibility(View.GONE);
			getListView().setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		// The adapter is detached while the list view still exists, before the superclass tears
		// the view down.
		setListAdapter(null);
		super.onDestroyView();
	}

	@Override
	protected boolean hasNextPage()
	{
		// Example: current_page 2 of 3 gives true, and 3 of 3 gives false. With no pagination yet
		// for this user there is no next page.
		Pagination pagination = mController.getTrackPaginationForUser(mUserId);
		return (pagination != null && pagination.current_page < pagination.total_pages);
	}

	@Override
	protected void requestNextPage() {
		// Example: with 2 pages loaded, this requests page 3.
		mController.requestFavoriteTracks(mUserId, mController.getNumberOfLoadedPages(mUserId) + 1);
	}
}
