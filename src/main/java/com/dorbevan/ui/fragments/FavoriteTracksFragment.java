/*
 * Lists a user's favorited tracks and lets each row open the track on YouTube. onResume logs a
 * page view and registers with the base class's controller and with the adapter. It then calls
 * onDataUpdate, which builds a FavoriteTracklistAdapter the first time the controller holds a
 * track list for mUserId and after that only notifies it, showing the empty view when the count is
 * zero. GET_FAVORITED_TRACKS notifications and pull-to-refresh both end in onDataUpdate. A link
 * click with a video id plays that video; without one, a search runs first and plays its first
 * hit, and falls back to a browser search if the search fails.
 */
package com.dorbevan.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.api.YouTubeAPI;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.youtube.SearchResponse;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.adapter.FavoriteTracklistAdapter;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;
import com.dorbevan.ui.listeners.FavoriteTrackStatusListener;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Fragment for displaying a list of favorite tracks
 */
public class FavoriteTracksFragment extends BaseTrackListFragment implements FavoriteTrackStatusListener {

	/**
	 * Query from the latest link click; the search callbacks read it when they finish, so the
	 * browser fallback uses that query.
	 */
	private String youTubeQueryString;

	public static FavoriteTracksFragment newInstance(Context context) {
		FavoriteTracksFragment fragment = new FavoriteTracksFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Callers must supply arguments containing com.dorbevan.EXTRA_USER_ID. newInstance sets
        // none, and getArguments() returns null without them.
        mUserId = getArguments().getInt("com.dorbevan.EXTRA_USER_ID");
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter listener is removed on pause and added back on resume, so track status
		// changes only redraw the list while the fragment is resumed.
		if (mBaseAdapter != null) {
			((FavoriteTracklistAdapter) mBaseAdapter).removeListener(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

        new PageViewEvent(getPageName()).profileId(mApp.getAppData().currentUser.id).log(mApp);

		mController.addDataChangeListener(this);
		if (mBaseAdapter != null) {
			((FavoriteTracklistAdapter) mBaseAdapter).addListener(this);
		}
		onDataUpdate();
	}
	
	@Override
	protected void onDataUpdate() {
		super.onDataUpdate();
		if (isInitialRequest) {
			isInitialRequest = false;
		}

		// Nothing is shown until the controller has a list for this user. The adapter is created
		// once from that list, and later updates only notify it.
		if (mController.getTrackListForUser(mUserId) != null) {
			// make sure we are still attached to an activity
			if (getActivity() != null && !getActivity().isFinishing() ) {
				if (getListAdapter() == null) {
					mBaseAdapter = new FavoriteTracklistAdapter(getContext(),
							mController.getTrackListForUser(mUserId));
					((FavoriteTracklistAdapter) mBaseAdapter).addListener(this);
					setListAdapter(mBaseAdapter);
				} else {
					mBaseAdapter.notifyDataSetChanged();
				}
			}
			if (mBaseAdapter != null) {
				// A count of zero switches to the empty view; otherwise the overscroll label is
				// made visible.
				if (mBaseAdapter.getCount() == 0) {
					showNoResults();
				} else {
					hideNoResults();
                    mOverscrollView.setVisibility(View.VISIBLE);
				}
			}
		}

        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
	}

	@Override
	public void onDataSetChanged(Actions action, Bundle extras) {
		// Null actions and other action types are ignored.
		if (action != null && action.equals(Actions.GET_FAVORITED_TRACKS)) {
			super.onDataSetChanged(action, extras);
			if (mBaseAdapter != null) {
				mBaseAdapter.notifyDataSetChanged();	
			}					
			onDataUpdate();		
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
	}

	@Override
	public void onDestroyView() {
		setListAdapter(null);
		super.onDestroyView();
		mController.removeDataChangeListener(this);
	}

	@Override
	public void onTrackStatusChange() {
		if (mBaseAdapter != null) {
			mBaseAdapter.notifyDataSetChanged();			
		}		
	}

	@Override
	public void onYouTubeLinkClick(String videoId, String queryString) {
		this.youTubeQueryString = queryString;
		
		playYouTubeVideo(videoId, queryString);

		DorbevanApp app = (DorbevanApp) getActivity().getApplication();
		app.getTracker().playTrackOnYouTube();

	}

	@Override
	public void onYouTubeEmptyLinkClick(String queryString) {
		this.youTubeQueryString = queryString;
		searchYouTubeVideo(queryString);
	}
	
	private void searchYouTubeVideo(String queryString) {
		// A null or empty query does nothing and shows no loading dialog.
		if (queryString != null && queryString.length() > 0) {
			showLoading(R.string.loading);
			YouTubeAPI.searchForID(queryString, new Callback<SearchResponse>() {

				@Override
				public void failure(RetrofitError error) {
					dismissLoading();
					if (getActivity() != null) {
						// A failed search still opens a browser search for the saved query, unless
						// the fragment has been detached.
						playYouTubeVideo(null, FavoriteTracksFragment.this.youTubeQueryString);
					}
				}

				@Override
				public void success(SearchResponse searchResponse, Response response) {
					dismissLoading();
					if (getActivity() == null) {
						return;
					}
					// Only the first search result is played; an empty result list shows an error
					// dialog.
					if (searchResponse != null && searchResponse.items.size() > 0) {
						playYouTubeVideo(searchResponse.items.get(0).id.videoId, FavoriteTracksFragment.this.youTubeQueryString);
					} else {
						new ErrorDialogBuilder(getActivity()).create(R.string.you_tube_empty_results_title, R.string.you_tube_empty_results).show();						
						dismissLoading();
					}
				}
			});			
		}
	}

	private void playYouTubeVideo(String videoId, String queryString) {
		if (videoId != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + videoId));
            // Checks for an app that handles the vnd.youtube scheme; with none, the regular video
            // URL opens in a browser instead.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                Timber.e("We Don't have a native YouTube App");
                String videoURL = YouTubeAPI.getRegularVideoURL(videoId);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(videoURL));
                startActivity(browserIntent);
            } else{
                startActivity(intent);
            }
		} else if (queryString != null && queryString.length() > 0) {
			String searchURL = YouTubeAPI.getRegularSearchURL(queryString);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(searchURL));
			startActivity(browserIntent);
		} else {
			new ErrorDialogBuilder(getActivity()).create(R.string.you_tube_empty_results_title, R.string.you_tube_empty_results).show();	
		}
	}

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Forced reload of this user's favorites. The GET_FAVORITED_TRACKS notification then runs
        // onDataUpdate, which stops the spinner.
        mController.requestFavoriteTracks(mUserId, true);
    }

    protected void showLoading(int messageId) {
		// Both dialog helpers do nothing when the fragment is detached or its activity is
		// finishing.
		if ( getActivity() != null && !getActivity().isFinishing() ) {
			ProgressDialogFragment.getInstance().showProgressWithMessageId(getFragmentManager(), messageId);
		}
	}
	
	public void dismissLoading() {
		if ( getActivity() != null && !getActivity().isFinishing() ) {
			ProgressDialogFragment.getInstance().dismissLoadingProgress(getFragmentManager());
		}
	}

    @Override
    protected String getPageName() {
        return "favorite tracks";
    }
}
