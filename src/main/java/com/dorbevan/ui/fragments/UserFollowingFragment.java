/*
 * Shows the users that one user follows as a paged list that can be refreshed by pulling down,
 * with the data held by the shared profile controller. The user id is read from the fragment
 * arguments and, along with the load-more and initial-request flags, is saved and restored with
 * the instance state. Each time the fragment resumes, it registers with the controller and runs
 * onDataSetChanged. That call reaches onDataUpdate, which either asks for the first page or
 * rebuilds the list items from the cached following list. The page number sent with each request
 * comes from the number of pages already loaded, or is 1 for a refresh or an empty cache.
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

public class UserFollowingFragment extends BaseUserFragment {

	public static UserFollowingFragment newInstance(Context content) {
		return new UserFollowingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is fetched before the id is read so that every later callback finds it
		// set; a missing id key yields 0.
		init();
		Bundle b = getArguments();
		mUserId = b.getInt("com.dorbevan.EXTRA_USER_ID");
	}
	
	/**
	 * Assigns the profile controller only while the field is still null.
	 */
	private void init() {
		if (mController == null) {
			mController = mApp.getProfileController();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mApp.getTracker().onFollowing(mUserId);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same keys that onActivityCreated reads back.
		outState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);

		outState.putBoolean("com.8tracks.EXTRA_LIST_LOADING_MORE",
				listLoadingMore);
		outState.putBoolean("com.8tracks.EXTRA_IS_INITIAL_REQUEST",
				isInitialRequest);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored values take effect only on recreation and override the argument id read in
		// onCreate.
		if (savedInstanceState != null) {
			mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
			listLoadingMore = savedInstanceState
					.getBoolean("com.8tracks.EXTRA_LIST_LOADING_MORE");
			isInitialRequest = savedInstanceState
					.getBoolean("com.8tracks.EXTRA_IS_INITIAL_REQUEST");
		}
		initListView();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View v = inflater.inflate(R.layout.generic_list_fragment, container,
				false);
		this.mNoResultsTV = (TextView) v.findViewById(R.id.no_results_tv);
		this.mNoResultsIV = (ImageView) v.findViewById(R.id.no_results_iv);

		this.mListViewEmptyViewAnimator = (ViewAnimator) v.findViewById(R.id.mix_list_empty_view_animator);
		this.mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
		this.mListViewEmptyViewAnimator.setDisplayedChild(0);

		this.mOverscrollView = (TextView) v.findViewById(R.id.overscroll_tv);

		FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV, mOverscrollView);

		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(UserFollowingFragment.this);
		swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue, R.color.eight_blue, R.color.dark_blue );
		return v;
	}

	@Override
	protected boolean hasNextPage() {
		// Paging continues while the cached list is non-null, the total entry count is larger than
		// the number of users loaded, and the last request was not empty. For example, a total of
		// 30 with 30 loaded stops paging.
		return mController.getUserFollowing(mUserId) != null
				&& mController.getUserFollowingTotalEntries(mUserId) > mController.getUserFollowing(mUserId).users.size()
				&& !mController.lastUserFollowingRequestCameEmpty(mUserId);
	}

	@Override
	protected void requestNextPage() {
		// The next page is the number of loaded pages plus 1, so 1 loaded page leads to a request
		// for page 2.
		mController.requestUserFollowing(mUserId,
				mController.getNumberOfLoadedPagesForFollowing(mUserId) + 1,
				false);
	}

	@Override
	protected String getPageName(){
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
		if(getActivity() != null && !getActivity().isFinishing()) {
			SimpleOkDialogFragment.newInstance(getActivity(), R.string.login_required_generic_message, R.string.login_required).show(getActivity().getFragmentManager(), "dialog");
		}
	}

	protected void initListView() {
		mListView = getListView();
		// Sets the fade length of the list edges to zero.
		mListView.setFadingEdgeLength(0);
	}

	@Override
	public void onDestroyView() {
		setListAdapter(null);
		super.onDestroyView();
		mController.removeDataChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		new PageViewEvent(getPageName()).profileId(mUserId).log(mApp);
		init();

		// This listener is removed again in onDestroyView; the immediate onDataSetChanged call
		// shows cached data before any callback arrives.
		mController.addDataChangeListener(this);
		onDataSetChanged((Actions) null, (Bundle) null);
	}

	/*
	 * Listeners and callbacks
	 */
	@Override
	public void onDataSetChanged(Actions actionDone, Bundle metadata) {
		super.onDataSetChanged(actionDone, metadata);
		// The adapter is notified only if it already exists; onDataUpdate then performs the full
		// rebuild.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		onDataUpdate();
	}


	@Override
	protected void onDataUpdate() {
		super.onDataUpdate();
		// While isInitialRequest is true, the first update only clears it; after that, each update
		// refreshes progress and ends the load-more state.
		if (!isInitialRequest) {
			updateLoadingProgress();
			listLoadingMore = false;
		} else {
			isInitialRequest = false;
		}
		Users list = mController.getUserFollowing(mUserId);
		// No cached list leads to a request for page 1 in the else branch instead of a rebuild.
		if (list != null && list.users != null) {
			// The list is updated only while an activity is attached and not finishing, because
			// the UI work below calls getActivity().
			if(getActivity() != null && !getActivity().isFinishing()) {
				// The adapter is created once, on the first pass. Later passes clear and refill
				// mListItems with a new UserListItem for each user, then notify the existing
				// adapter.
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
						// runOnUiThread executes the Runnable at once when already on the UI
						// thread and otherwise queues it there. An empty list shows the no-results
						// views.
						if (mAdapter.getCount() == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override

								public void run() {
									showNoResults();
								}
							});
						} else {
							// With at least one user, the no-results views are hidden and the
							// overscroll text is made visible.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideNoResults();
									mOverscrollView.setVisibility(View.VISIBLE);
								}
							});
						}
						updateLoadingProgress();
					}
				}
			if (swipeLayout != null && swipeLayout.isRefreshing()){
				// Stopping the refresh spinner is posted through a Handler on the current thread,
				// so it runs after this method returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(false);
					}
				});
			}
		} else {
			mController.requestUserFollowing(mUserId, 1, false);
		}

	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A refresh always restarts at page 1 and passes true, unlike paging and the initial load.
		mController.requestUserFollowing(mUserId, 1, true);
	}
}
