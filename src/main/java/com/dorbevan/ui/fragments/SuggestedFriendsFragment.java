/*
 * Shows a pull-to-refresh list of suggested friends read from SuggestedFriendsController, and
 * switches to a no-results view when nothing remains after filtering. The fragment registers as a
 * data-change listener in onResume and unregisters in onDestroyView. When a GET_SUGGESTED_FRIENDS
 * change arrives, onDataUpdate copies the controller's list, drops null or hidden entries, and
 * rebinds the adapter. Row actions for opening a profile, following and dismissing arrive through
 * FriendListActionListener. The user id is saved with the instance state and restored when the
 * activity is created.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.profile.DismissFriendEvent;
import com.dorbevan.commons.model.v3.Friend;
import com.dorbevan.commons.model.v3.Friends;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.SuggestedFriendsController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.SuggestedFriendsAdapter;
import com.dorbevan.ui.listeners.FriendListActionListener;

import java.util.ArrayList;

public class SuggestedFriendsFragment extends BaseListFragment implements FriendListActionListener, SwipeRefreshLayout.OnRefreshListener {

	protected int mUserId;
	protected LayoutInflater mInflater;
	protected TextView mNoResultsTV;
	protected ImageView mNoResultsIV;
	protected ListView mListView;
	protected ViewAnimator mListViewEmptyViewAnimator;
	/**
	 * Shared with the adapter and refilled in place rather than replaced, so notifyDataSetChanged
	 * shows the new contents.
	 */
	protected ArrayList<Friends> mListItems;
	SuggestedFriendsController mController;
	private SuggestedFriendsAdapter mAdapter;
	private SwipeRefreshLayout swipeLayout;
	private TextView mOverscrollView;

	public static SuggestedFriendsFragment newInstance(Context context) {
		SuggestedFriendsFragment f = new SuggestedFriendsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onActivityCreated.
		outState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View v = inflater.inflate(R.layout.generic_list_fragment, container, false);
		// init no results views
		mNoResultsTV = (TextView) v.findViewById(R.id.no_results_tv);
		mNoResultsIV = (ImageView) v.findViewById(R.id.no_results_iv);
		// init no results animator
		mListViewEmptyViewAnimator = (ViewAnimator) v.findViewById(R.id.mix_list_empty_view_animator);
		mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
		// The animator starts on child 0, and showNoResults switches it to child 1.
		mListViewEmptyViewAnimator.setDisplayedChild(0);
		// init overscroll view
		mOverscrollView = (TextView) v.findViewById(R.id.overscroll_tv);
		FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV, mOverscrollView);

		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue, R.color.eight_blue, R.color.dark_blue);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
		}
		mListView = getListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// init clears mAdapter, so onDataUpdate builds and sets a fresh adapter; onDestroyView had
		// detached the previous one.
		init();
		mController.addDataChangeListener(this);
		onDataUpdate();
	}

	/**
	 * The controller and backing list are created only once, while the adapter reference is reset
	 * on every call.
	 */
	void init() {
		if (mController == null)
			mController = mApp.getSuggestedFriendsController();
		if (mListItems == null)
			mListItems = new ArrayList<>();
		mAdapter = null;
	}

	@Override
	public void onDataSetChanged(Actions action, Bundle params) {
		// Other actions are ignored entirely, including the base class handling.
		if (action.equals(Actions.GET_SUGGESTED_FRIENDS)) {
			super.onDataSetChanged(action, params);
			onDataUpdate();
		}
	}

	protected void onDataUpdate() {
		super.onDataUpdate();
		// A null result means there is no data yet, so a fetch is requested with retrieve(false);
		// pull-to-refresh uses retrieve(true) instead.
		if (mController.get() != null) {
			mListItems.clear();
			mListItems.addAll(mController.get());
            // Walks backwards so that removing index i does not shift elements not yet visited.
            // With three items where index 1 is hidden, it removes 1 and then checks 0 unaffected.
            for (int i = mListItems.size() - 1; i >= 0; i--) {
                Friends friend = mListItems.get(i);
                if (friend == null || friend.suggested_user == null || friend.suggested_user.hideFromLists) {
                    mListItems.remove(i);
                }
            }
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new SuggestedFriendsAdapter(getContext(), mListItems, this);
				setListAdapter(mAdapter);
			}
			// An empty list after filtering shows the no-results view even though the controller
			// returned data.
			if (mListItems != null && mListItems.size() == 0) {
				showNoResults();
			} else {
				hideNoResults();
			}
		} else {
			mController.retrieve(false);
		}
		if (swipeLayout != null && swipeLayout.isRefreshing()) {
			// Posted to the handler so the spinner is cleared in a later message, not in the
			// middle of this callback.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
				}
			});

		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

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

	@Override
	protected String getPageName() {
		return "find friends";
	}

	@Override
	protected boolean hasNextPage() {
		return false;
	}

	@Override
	protected void requestNextPage() {

	}

	@Override
	public void onFriendClick(Friend friend) {
        startActivityWithIntent(DorbevanIntentFactory.profileIntent(mApp, friend.id, friend.login), true);
	}

	@Override
	public void onFriendFollow(Friends friend) {
		// Following runs only for logged-in users; otherwise onUserNotLogged is called, which does
		// nothing.
		if (mApp.getAppData().loggedIn) {
			mApp.getProfileController().toggleFollowUser(getPageName(), friend.suggested_user, friend.suggested_user.login, friend.suggested_user.path, null);
		}
		else {
			onUserNotLogged();
		}
	}

	private void onUserNotLogged() {
	}

	@Override
	public void onFriendDismiss(Friends friend) {
		SuggestedFriendsController controller = mApp.getSuggestedFriendsController();
		// The list is rebuilt from the controller afterwards, so the view reflects whatever hide
		// changed there.
		controller.hide(friend);
		DismissFriendEvent event = new DismissFriendEvent();
		event.profileId(friend.user_id);
		event.log(mApp);
		mAdapter.notifyDataSetChanged();
		onDataUpdate();
	}

	@Override
	public void onDestroyView() {
		// The adapter is detached before the view is destroyed. The listener is removed so the
		// controller stops calling onDataSetChanged on a fragment without views.
		setListAdapter(null);
		super.onDestroyView();
		mController.removeDataChangeListener(this);
	}

	@Override
	public void onRefresh() {
		// The spinner is shown through a post, and the result of the forced retrieve comes back
		// through onDataSetChanged, where onDataUpdate clears the spinner.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
		mController.retrieve(true);
	}

}
