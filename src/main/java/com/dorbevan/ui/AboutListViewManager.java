/*
 * Shows a user's profile activity as a list: a header built from the user, then one row for each
 * timeline activity that targets a mix or a track. User data comes from the shared
 * ProfileController. init either renders what is already cached or requests page 1, and the later
 * onDataUpdate call rebuilds the list from the cached user. Clicking a track searches YouTube for
 * name and performer, then opens the first hit in the YouTube app or a browser. Clicking an artist
 * opens a details dialog.
 */
package com.dorbevan.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.api.YouTubeAPI;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ArtistDetails;
import com.dorbevan.commons.model.Track;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.model.v3.FeedActivity;
import com.dorbevan.commons.model.youtube.SearchResponse;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;
import com.dorbevan.ui.fragments.mixpage.ArtistDetailsFragment;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.ProfileItemListener;
import com.dorbevan.ui.views.ActivityProfileHeader;
import com.dorbevan.ui.views.ActivityProfileItem;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutListViewManager extends ProfileListViewManager implements ProfileItemListener {

    /**
     * Kept as a field so the search callback can pass the same query on to playYouTubeVideo.
     */
    private String youTubeQueryString;

    private BasicArrayAdapter mAdapter;
    private final ProfileController mProfileController;
    private final int mUserId;
    private final DorbevanApp mApp;
    /**
     * The list backing mAdapter; it is cleared and refilled in place, so the adapter keeps the
     * same list across updates.
     */
    private ArrayList<ListItem> activityItems;

    public AboutListViewManager(final Context context, final Fragment fragment, final int userId, final View loadingView) {
        super(fragment, loadingView);
        mApp = (DorbevanApp) context.getApplicationContext();
        mUserId = userId;
        mProfileController = mApp.getProfileController();
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    }


    @Override
    public void init() {
        // A cached user is drawn at once; otherwise the first activity page is requested and the
        // list is filled when the data update arrives.
        if (mProfileController.getUserByid(mUserId) != null) {
            onDataUpdate();
        } else {
            mProfileController.requestUserActivity(mUserId, 1);
        }
    }


    @Override
    public void requestNextPage() {
        User user = mProfileController.getUserByid(mUserId);
        // Asks for the page number the cached timeline reports as next; this relies on the user
        // and its timeline pagination already being cached.
        mProfileController.requestUserActivity(mUserId, user.timeline.pagination.next_page);
    }

    @Override
    public boolean hasNextPage() {
        User user = mProfileController.getUserByid(mUserId);
        if (user == null || user.timeline == null || user.timeline.pagination == null) {
            return false;
        }
        // Paging stops once the current page equals the total page count. For example, current 3
        // of 5 returns true, and 5 of 5 returns false.
        return user.timeline.pagination.current_page != user.timeline.pagination.total_pages;

    }

    @Override
    public void onDataUpdate() {
        // Ids of zero or below leave the list untouched.
        if (mUserId > 0) {
            User user = mProfileController.getUserByid(mUserId);
            if (user == null) {
                return;
            }

            // Create or update listView
            if (mAdapter == null) {
                activityItems = new ArrayList<ListItem>();
                activityItems.add(new ActivityProfileHeader(user));
                if (user.timeline != null && user.timeline.activities != null) {
                    for (FeedActivity activity : user.timeline.activities) {
                        // Activities with neither a target mix nor a target track are skipped, so
                        // the row count can be lower than the activity count.
                        if (activity.target_mix != null || activity.target_track != null) {
                            activityItems.add(new ActivityProfileItem(activity, mFragment.getActivity(), this));
                        }
                    }
                }
                mAdapter = new BasicArrayAdapter(mFragment.getActivity(), activityItems);
                mListView.setAdapter(mAdapter);
            } else {
                activityItems.clear();
                activityItems.add(new ActivityProfileHeader(user));
                if (user.timeline != null && user.timeline.activities != null) {
                    for (FeedActivity activity : user.timeline.activities) {
                        if (activity.target_mix != null || activity.target_track != null) {
                            activityItems.add(new ActivityProfileItem(activity, mFragment.getActivity(), this));
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            // With only the header row, the empty state appears only when the header has no
            // biography. A header with a biography keeps the list as it is.
            if (mAdapter.getCount() == 1) {
                if (mAdapter.getItem(0) != null && mAdapter.getItem(0) instanceof ActivityProfileHeader) {
                    if (((ActivityProfileHeader) mAdapter.getItem(0)).biography == null) {
                        showNoResults();
                    }
                }
            } else if (mAdapter.getCount() == 0) {
                showNoResults();
            } else {
                hideNoResults();
            }
        }
    }

    @Override
    public int getNoResultsTextResource() {
        // Matching ids choose the self-worded message; with no current user the other wording is used.
        if (mApp.getAppData().currentUser != null && mUserId == mApp.getAppData().currentUser.id) {
            return R.string.no_activity_found_self;
        }

        return R.string.no_activity_found;
    }

    @Override
    public int getNoResultsImageResource() {
        return R.drawable.person_empty;
    }

    @Override
    public void onTrackClick(final Track track) {
        // Tracks missing a name or performer are ignored, so no dialog or search starts.
        if (track != null && track.performer != null && track.name != null) {
            showLoadingDialog();
            // For example, name "Intro" and performer "Band" give the query "Intro Band".
            youTubeQueryString = track.name + " " + track.performer;
            YouTubeAPI.searchForID(youTubeQueryString, new Callback<SearchResponse>() {
                @Override
                public void success(final SearchResponse searchResponse, final Response response) {
                    dismissLoading();
                    // The fragment may have detached while the request ran; without an activity
                    // there is nothing to show a dialog or start an intent from.
                    if (mFragment.getActivity() == null) {
                        return;
                    }
                    if (searchResponse != null && searchResponse.items.size() > 0) {
                        // Only the first search result is used.
                        String videoId = searchResponse.items.get(0).id.videoId;
                        playYouTubeVideo(videoId, youTubeQueryString);
                    } else {
                        // Empty
                        final ErrorDialogBuilder dialogBuilder = new ErrorDialogBuilder(mFragment.getActivity());
                        dialogBuilder.create(R.string.you_tube_empty_results_title, R.string.you_tube_empty_results).show();
                        dismissLoading();
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    // On a failed request the spinner is closed and nothing else is shown.
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onArtistClick(final ArtistDetails details) {
        if(details != null){
            // Details that are null are ignored. Otherwise the fragment is shown as a dialog
            // tagged "dialogArtist" on the activity's fragment manager.
            ArtistDetailsFragment artistDetailsFragment = ArtistDetailsFragment.newInstance(mFragment.getActivity(), true, details);
            FragmentManager manager = mFragment.getActivity().getFragmentManager();
            artistDetailsFragment.show(manager, "dialogArtist");
        }
    }

    /**
     * Chooses in order: the app scheme for a known video id, then a web search for the query, then
     * an error dialog when both are missing or empty.
     */
    private void playYouTubeVideo(final String videoId, final String searchQuery) {
        if (videoId != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            final PackageManager packageManager = mFragment.getActivity().getPackageManager();
            // If no activity can handle the vnd.youtube scheme, the same video is opened through
            // its regular web URL.
            if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                // YouTube app not found.
                final String youtubeVideoURL = YouTubeAPI.getRegularVideoURL(videoId);
                final Intent youTubeIntent = new Intent(Intent.ACTION_VIEW);
                youTubeIntent.setData(Uri.parse(youtubeVideoURL));
                mFragment.getActivity().startActivity(youTubeIntent);
            } else {
                mFragment.getActivity().startActivity(intent);
            }
        } else if (!TextUtils.isEmpty(searchQuery)) {
            final String regularSearchURL = YouTubeAPI.getRegularSearchURL(searchQuery);
            final Intent youTubeIntent = new Intent(Intent.ACTION_VIEW);
            youTubeIntent.setData(Uri.parse(regularSearchURL));
            mFragment.getActivity().startActivity(youTubeIntent);
        } else {
            final ErrorDialogBuilder dialogBuilder = new ErrorDialogBuilder(mFragment.getActivity());
            dialogBuilder.create(R.string.you_tube_empty_results_title, R.string.you_tube_empty_results).show();
        }
    }

    protected void showLoadingDialog() {
        ProgressDialogFragment.getInstance().showLoadingProgress(mFragment.getActivity().getFragmentManager());
    }

    protected void dismissLoading() {
        // Dismissing is skipped when the activity is gone or finishing, because the fragment
        // manager cannot be used then.
        if (mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()) {
            ProgressDialogFragment.getInstance().dismissLoadingProgress(mFragment.getActivity().getFragmentManager());
        }
    }

}
