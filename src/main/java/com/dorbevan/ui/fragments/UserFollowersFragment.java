/*
 * Shows one user's followers as a paged list that can be refreshed by pulling down, with the data
 * held by the shared profile controller. The user id comes from the fragment arguments. The id and
 * the two loading flags are restored from saved state when the fragment is recreated. onResume
 * registers the fragment with the controller and calls onDataSetChanged directly, which leads to
 * onDataUpdate. When nothing is cached, onDataUpdate requests page 1; otherwise it rebuilds the
 * list items from the cached followers. Paging and pull-to-refresh each send a followers request
 * for a numbered page.
 */
package com.dorbevan.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.model.Users;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.dialogs.SimpleOkDialogFragment;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.views.UserListItem;

import java.util.ArrayList;

public class UserFollowersFragment extends BaseUserFragment {

	public static UserFollowersFragment newInstance(Context content) {
		return new UserFollowersFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is set before anything else so that later lifecycle callbacks can rely on
		// it; if the id key is missing, getInt falls back to 0.
		init();
		mUserId = getArguments().getInt("com.dorbevan.EXTRA_USER_ID");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onActivityCreated reads, or the state will not be
		// restored.
		outState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);

		outState.putBoolean("com.8tracks.EXTRA_LIST_LOADING_MORE", listLoadingMore);
		outState.putBoolean("com.8tracks.EXTRA_IS_INITIAL_REQUEST", isInitialRequest);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state exists only when the fragment is recreated; its id and flags then replace
		// the values set in onCreate.
		if (savedInstanceState != null) {
			mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
			listLoadingMore = savedInstanceState.getBoolean("com.8tracks.EXTRA_LIST_LOADING_MORE");
			isInitialRequest = savedInstanceState.getBoolean("com.8tracks.EXTRA_IS_INITIAL_REQUEST");
		}
		initListView();
	}

	/**
	 * Looks up the profile controller only while the field is null, so repeated calls keep the
	 * first instance.
	 */
	void init() {
		if (mController == null) {
			mController = mApp.getProfileController();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mApp.getTracker().onFollowers(mUserId);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View v = inflater.inflate(R.layout.generic_list_fragment, container, false);
		this.mNoResultsTV = (TextView) v.findViewById(R.id.no_results_tv);
		this.mNoResultsIV = (ImageView) v.findViewById(R.id.no_results_iv);

		this.mListViewEmptyViewAnimator = (ViewAnimator) v.findViewById(R.id.mix_list_empty_view_animator);
		this.mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
		this.mListViewEmptyViewAnimator.setDisplayedChild(0);

		this.mOverscrollView = (TextView) v.findViewById(R.id.overscroll_tv);

		FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV, mOverscrollView);

		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(UserFollowersFragment.this);
		swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue, R.color.eight_blue, R.color.dark_blue);
		return v;
	}

	@Override
	protected boolean hasNextPage() {
		// Another page exists only if followers are cached, the total exceeds the number loaded,
		// and the last request was not empty. For example, a total of 45 with 20 loaded gives
		// true.
		return mController.getUserFollowers(mUserId) != null
				&& mController.getUserFollowersTotalEntries(mUserId) > mController.getUserFollowers(mUserId).users.size()
				&& !mController.lastUserFollowersRequestCameEmpty(mUserId);
	}

	@Override
	protected void requestNextPage() {
		// Pages count from 1, so with 2 pages loaded this requests page 3, passing false as the
		// initial load does.
		mController.requestUserFollowers(mUserId, mController.getNumberOfLoadedPagesForFollowers(mUserId) + 1, false);
	}

	@Override
	protected String getPageName() {
		return isOwnprofile() ? "user profile" : "dj profile";
	}

	@Override
	public void onUserClick(User u) {
		startActivityWithIntent(DorbevanIntentFactory.profileIntent(mApp, u.id, u.login), true);
	}

	@Override
	public void onUserDismiss(User u, ListItem item) {
		// not allowed for this type of list
	}

	@Override
	public void onUserNotLogged() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			SimpleOkDialogFragment.newInstance(getActivity(), R.string.login_required_generic_message, R.string.login_required).show(getActivity().getFragmentManager(), "dialog");
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Pull-to-refresh restarts at page 1 and is the only caller here that passes true.
		mController.requestUserFollowers(mUserId, 1, true);

	}

	protected void initListView() {
		mListView = getListView();
		// A length of zero turns off the list's faded edges.
		mListView.setFadingEdgeLength(0);
	}

	@Override
	protected void onDataUpdate() {
		super.onDataUpdate();
		// The first update while isInitialRequest is set only clears that flag; each later update
		// ends the load-more state and refreshes the progress indicator.
		if (!isInitialRequest) {
			listLoadingMore = false;
			updateLoadingProgress();
		} else {
			isInitialRequest = false;
		}
		Users list = mController.getUserFollowers(mUserId);
		// A null list means nothing is cached for this user yet, so the else branch requests page
		// 1.
		if (list != null && list.users != null) {

			if (getActivity() != null && !getActivity().isFinishing()) {
				// The first pass creates mListItems and the adapter. Later passes clear and refill
				// mListItems and notify the existing adapter instead of creating a new one.
				if (getListAdapter() == null) {
					// we need to create the adapter!
					mListItems = new ArrayList<ListItem>();
					for (int i = 0; i < list.users.size(); i++) {
						User user = list.users.get(i);
						mListItems.add(new UserListItem(getContext(), user, this));
					}
					mAdapter = new BasicArrayAdapter(mInflater.getContext(), mListItems);
					setListAdapter(mAdapter);
				} else {
					// we already have an adapter, so just refill its items
					mListItems.clear();
					for (int i = 0; i < list.users.size(); i++) {
						User user = list.users.get(i);
						mListItems.add(new UserListItem(getContext(), user, this));
					}
					mAdapter.notifyDataSetChanged();
				}
				if (mAdapter != null) {
					// A count of zero shows the no-results views; otherwise they are hidden and
					// the overscroll text is shown.
					if (mAdapter.getCount() == 0) {
						showNoResults();
					} else {
						hideNoResults();
						mOverscrollView.setVisibility(View.VISIBLE);
					}
					updateLoadingProgress();
				}
			}
			if (swipeLayout != null && swipeLayout.isRefreshing()) {
				// The spinner stop is posted to the current thread's looper, so it happens on a
				// later pass of the message loop rather than inside this update.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(false);
					}
				});
			}

		} else {
			mController.requestUserFollowers(mUserId, 1, false);
		}
	}

	@Override
	public void onDestroyView() {
		// Detaching the adapter and removing the listener here undoes the registration made in
		// onResume once the views are gone.
		setListAdapter(null);
		super.onDestroyView();
		mController.removeDataChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		new PageViewEvent(getPageName()).profileId(mUserId).log(mApp);
		init();
		// After registering, the direct call fills the list from whatever is already cached
		// without waiting for the controller.
		mController.addDataChangeListener(this);
		onDataSetChanged((Actions) null, (Bundle) null);
	}

	/*
	 * Listeners and callbacks
	 */
	@Override
	public void onDataSetChanged(Actions actionDone, Bundle metadata) {
		super.onDataSetChanged(actionDone, metadata);
		// When an adapter exists, the indeterminate progress bar is hidden before the list is
		// rebuilt.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			setSupportProgressBarIndeterminateVisibility(false);
		}
		onDataUpdate();
	}
}
