/*
 * Lists the comments for one mix, read from the shared ReviewsController, which this fragment
 * listens to between onResume and onDestroyView. The ViewAnimator shows child 0 while a request
 * runs and child 1 once an adapter is set. New comments come from an activity started with request
 * code 1; the returned review is posted to the API and the list reloaded. Any item picked in a
 * row's context menu reports that comment as spam, removes it from the list and sends the report.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.tracking.events.mix.PostCommentEvent;
import com.dorbevan.commons.model.Review;
import com.dorbevan.commons.model.Reviews;
import com.dorbevan.controllers.ReviewsController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.ReviewsListAdapter;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;

import java.util.ArrayList;

public class ReviewsFragment extends BaseListFragment {

	/**
	 * Read from the arguments in onCreate, replaced from saved state in onActivityCreated and
	 * written back in onSaveInstanceState.
	 */
	private int mMixId;
	private ViewAnimator mContentView;
	private ReviewsController mController;
	private ReviewsListAdapter mListAdapter;
	private ListView mListView;
	/**
	 * While true, the next onDataUpdate builds a fresh adapter from the controller data; after
	 * that, updates only refresh the adapter.
	 */
	private boolean isInitialRequest = true;

	public static ReviewsFragment newInstance(Context context, int mixId) {
		Bundle args = new Bundle();
		args.putInt("mixid", mixId);

		ReviewsFragment fragment = new ReviewsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMixId = getArguments().getInt("mixid");
		init();

		getActivity().setTitle(getString(R.string.comments));

		setHasOptionsMenu(true);

		mApp.getTracker().onCommentsScreen();
	}

	/**
	 * Gets the controller only if it is missing; called again in onResume.
	 */
	private void init() {
		if (mController == null) {
			mController = mApp.getReviewsController();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// Position 0 is the list header row, so a long press on position 3 maps to adapter
			// item 2.
			Review review = mListAdapter.getItem(adapterMenuInfo.position - 1);
			if (review != null) {
				menu.setHeaderTitle("Comment from " + review.user.login);
			}
			// The item has no id, so onContextItemSelected treats any item chosen here as a spam
			// report.
			menu.add(getString(R.string.report_spam));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list's position counts its header row, as in onCreateContextMenu.
		final Review review = mListAdapter.getItem(info.position - 1);
		if (review != null) {
			// The row is removed before the request is sent; the tracker is told only when the API
			// reports success.
			Toast.makeText(getActivity(), getString(R.string.thanks_we_will_look_into_it), Toast.LENGTH_LONG).show();
			mListAdapter.removeItem(info.position - 1);
			mListAdapter.notifyDataSetChanged();
			DorbevanApi api = new DorbevanApi(mApp);
			api.reportComment(review.id, new E8Callback<Object>() {
				@Override
				public void success(Object data, int statusCode) {
					mApp.getTracker().reportedCommentAsSpamFor(mMixId);
				}
			});
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.comments_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Request code 1 is the one onActivityResult checks for; users who are not logged in get a
		// login prompt instead.
		if(item.getItemId() == R.id.menu_item_add_comment) {
			if (mApp.getAppData().loggedIn) {
				Intent intent = DorbevanIntentFactory.addReviewIntent(getContext());
				intent.putExtra("com.dorbevan.EXTRA_MIX_ID", mMixId);
				startActivityForResult(intent, 1);
			} else {
				new LoginDialogBuilder(getActivity()).create(R.string.login_required_comment).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK){
				// A RESULT_OK result is expected to carry the new review as a Serializable extra.
				Bundle extras = data.getExtras();
				Review review = (Review) extras.getSerializable("com.dorbevan.EXTRA_REVIEW");
				addCommentAndReload(review);
			}
		}
	}

	private void addCommentAndReload(Review review) {
		// Shows the loading child while the comment is posted; the list reloads only if the API
		// returns a non-null review.
		mContentView.setDisplayedChild(0);
		DorbevanApi api = new DorbevanApi(mApp);
		api.addMixComment(review.mix_id, review.body, new E8Callback<Review>() {
			@Override
			public void success(Review review, int statusCode) {
				if (review != null) {
					reloadComments();
				}
			}
		});
		// Log event
		mApp.getTracker().commentedOnAMix(review.mix_id);

		new PostCommentEvent(review.body).mixId(review.mix_id).log(mApp);
	}

	private void reloadComments() {
		// Setting the flag makes the reloaded data replace the adapter instead of refreshing the
		// old one.
		isInitialRequest = true;
		forceNotLoadingData();
		mController.reload(mMixId);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.reviews_view, container, false);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		mContentView = (ViewAnimator) rootView.findViewById(R.id.reviews_content);
		initList();
		// Hides the list's empty view, so the ViewAnimator is the only loading or empty state
		// shown.
		getListView().getEmptyView().setVisibility(View.INVISIBLE);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		mContentView.setDisplayedChild(0);

		registerForContextMenu(getListView());
		mController.request(mMixId, false);
	}

	@Override
	protected boolean hasNextPage() {
		// True only when reviews are cached and the total is larger than the number loaded. A
		// total of 45 with 20 loaded gives true; no cached data gives false.
		return mController.get(mMixId) != null && mController.getTotalEntries(mMixId) > mController.get(mMixId).reviews.size();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(savedInstanceState != null) {
			mMixId = savedInstanceState.getInt("com.dorbevan.EXTRA_MIX_ID");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.dorbevan.EXTRA_MIX_ID", mMixId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and calling onDataUpdate applies any data that arrived while the
		// fragment was paused.
		mController.addDataChangeListener(this);
		init();
		onDataUpdate();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mController.removeDataChangeListener(this);
	}

	@Override
	public void onDataSetChanged(Actions action, Bundle extras) {

		// Only review loads and added reviews touch this list; other controller actions are
		// ignored.
		if(action.equals(Actions.ADD_MIX_REVIEW) || action.equals(Actions.GET_MIX_REVIEWS)) {

			super.onDataSetChanged(action, extras);

			if(mListAdapter != null) {

				mListAdapter.notifyDataSetChanged();
			}
			onDataUpdate();

		}
	}

	@Override
	public void onDataFetchFailed(int statusCode, String reason) {

		super.onDataFetchFailed(statusCode, reason);

		// Without a reason nothing changes. With one, an error dialog is shown and an empty
		// adapter replaces the list, so the loading child gives way to child 1.
		if(reason != null){
			new ErrorDialogBuilder(getActivity()).create(R.string.error, reason).show();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListAdapter = new ReviewsListAdapter(getActivity(), new ArrayList<Review>());
					forceNotLoadingData();
					mContentView.setDisplayedChild(1);
					setListAdapter(mListAdapter);
				}
			});

		}
	}

	@Override
	protected void onDataUpdate() {
		super.onDataUpdate();
		// The flag is cleared even when no reviews are cached yet; the later branch then builds
		// the adapter when the data arrives, because getListAdapter() is still null.
		if(isInitialRequest) {
			if((getActivity() != null) && !getActivity().isFinishing()) {
				final Reviews reviews = mController.get(mMixId);

				if((reviews != null) && (reviews.reviews != null)) {
					mListAdapter = new ReviewsListAdapter(getActivity(), reviews.reviews);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Switches only when needed, so an already shown list is not animated
							// in again.
							if (mContentView.getDisplayedChild() != 1) {
								mContentView.setDisplayedChild(1);
							}
							setListAdapter(mListAdapter);
						}
					});
				}
				isInitialRequest = false;
			}
		} else {
			if((getActivity() != null) && !getActivity().isFinishing()) {
				final Reviews reviews = mController.get(mMixId);

				if((reviews != null) && (reviews.reviews != null)) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// No adapter yet means the first data arrived after the initial
							// update, so the adapter is created here; otherwise the existing one
							// is refreshed.
							if (getListAdapter() == null) {
								mListAdapter = new ReviewsListAdapter(getActivity(), reviews.reviews);
								if (mContentView.getDisplayedChild() != 1) {
									mContentView.setDisplayedChild(1);
								}
								setListAdapter(mListAdapter);
								mListAdapter.notifyDataSetChanged();
							} else {
								mListAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void requestNextPage() {
		// Asks the controller for the next page of this mix's reviews.
		mController.requestNextPage(mMixId, false);
	}


	private void initList() {
		mListView = getListView();
		LayoutInflater.from(getActivity());
	}

	@Override
	protected String getPageName() {
		return "comment dialog";
	}

}
