/*
 * Shows the signed-in user's favorite tracks as a paged list and opens a chosen track on YouTube.
 * Each page is fetched by FavTracksListRequest and stored in the app data's favorite track list.
 * updateTracklist then either attaches a new adapter built from that first page or appends later
 * pages to it. A scroll listener asks for the next page when the last row comes into view, and the
 * footer row and several flags keep the paging state between these calls. A tap on a track either
 * plays a known video ID or first searches the YouTube API for one.
 */
package com.dorbevan.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.FavoriteTracklistAdapter;
import com.dorbevan.api.YouTubeAPI;
import com.dorbevan.api.requests.FavTracksListRequest;
import com.dorbevan.model.Tracks;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.util.Logger;

import java.util.List;

import org.json.JSONObject;

public class FavoriteTracklistingFragment extends Fragment implements FavoriteTracklistAdapter.FavoriteTrackStatusListener {

    /**
     * URI scheme prefix; with a video ID appended, it is resolved against installed apps to decide
     * between the native player and a browser URL.
     */
    private static final String YOU_TUBE_URL_INTENT = "vnd.youtube:";
    
    //variables related to the track list
    private AQuery aq;
    /**
     * Kept when the view is destroyed, so onResume can reattach the same adapter and keep the rows
     * loaded so far.
     */
    private ListView mTrackListView;
    private FavoriteTracklistAdapter mTracklistAdapter;
    /**
     * Counts pages that returned tracks. The next page requested is always pagesLoaded + 1, so a
     * page that came back empty or failed is asked for again on the next scroll.
     */
    private int pagesLoaded = 0;
    /**
     * Loading row shown under the list while more entries remain on the server.
     */
    private View mFooterView;
    /**
     * Set when a request for page 2 or later starts, and cleared when that page is appended or
     * comes back empty, so repeated onScroll calls do not send duplicate requests.
     */
    private boolean loadingMore = false;
    /**
     * total_entries from the last non-empty page; it is compared with the adapter's row count to
     * decide whether more pages exist.
     */
    private int currentContentTypeTotalEntries = 0;
    
    //Loading view
    private boolean firstTimeLoading = true;
    private ProgressDialog loadingDialog;
    
    //list icon and text if list is hidden
    private ImageView ivNoTracks;
    /**
     * The icon and text shown in place of the list when there are no rows.
     */
    private TextView tvNoTracks;
    
    //youtube
    private String youTubeQueryString;
    
    /**
     * Set once the adapter holds every entry; after that, onScroll skips all paging checks.
     */
    private boolean allTracksLoaded = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        aq = new AQuery(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.favorite_tracklisting_view, container, false);
        mTrackListView = (ListView) linearLayout.findViewById(R.id.fav_tracklisting_listview);
        
        ivNoTracks = (ImageView)linearLayout.findViewById(R.id.favorite_tracks_iv);
        tvNoTracks = (TextView)linearLayout.findViewById(R.id.no_tracks_text);
        
        //initialize the list foooter view
        LayoutInflater inflaterLoading = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the ListView takes ownership of it as a footer.
        mFooterView = inflaterLoading.inflate(R.layout.list_loading_footer, null, false);
        // Added before any adapter is set, because older Android versions only accept footers
        // added before setAdapter.
        mTrackListView.addFooterView(mFooterView);

        // add scroll listener to enable load more.
        mTrackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               
                // stop from calling the footer thing when all tracks are loaded
                if (totalItemCount != 0 && !allTracksLoaded) {
                    // totalItemCount counts the footer too; for example, 20 tracks plus one footer
                    // gives 21, and this yields 20 real rows.
                    int trueTotalItemCount = totalItemCount - mTrackListView.getFooterViewsCount();
                    if (currentContentTypeTotalEntries > trueTotalItemCount) {
                        // Equal to totalItemCount only when the final item, the footer, is on
                        // screen, which is the trigger for fetching page pagesLoaded + 1.
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        if (lastInScreen == totalItemCount && !loadingMore && currentContentTypeTotalEntries > mTracklistAdapter.getCount()) {
                            loadFavoriteTracks(DorbevanApp.getInstance().getAppData().currentUser.id, pagesLoaded + 1);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
        });

        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DorbevanApp app = (DorbevanApp) getActivity().getApplication();
        app.getTracker().onFavoriteTrackListingScreen();
        
        // Nothing is loaded while no user is signed in, and the list keeps its current state.
        if (DorbevanApp.getInstance().getAppData().currentUser != null) {
            showListView();
            
            if (mTracklistAdapter != null) {
                if (mTrackListView.getAdapter() == null) {
                    mTrackListView.setAdapter(mTracklistAdapter);
                }
                // Passing the adapter's own count as the total means the footer is removed and no
                // page is appended; only visibility is refreshed.
                updateTracklist(mTracklistAdapter.getCount());
            } else {
                // With no adapter, paging restarts from page 1 as if the screen were shown for the
                // first time.
                pagesLoaded = 0;
                loadingMore = false;
                firstTimeLoading = true;
                loadFavoriteTracks(DorbevanApp.getInstance().getAppData().currentUser.id, 1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog so it does not outlive the paused screen; the request
        // callbacks also dismiss it.
        dismissLoading();   
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending AQuery ajax work before the list is detached from its adapter.
        aq.ajaxCancel();
        
        if (mTrackListView != null) {
            mTrackListView.setAdapter(null);
        }
        super.onDestroyView();
    }
    
    private void addListLoadingFooter() {
        try {
            //add list footer if not added already.
            if (mTrackListView.getFooterViewsCount() == 0) {
                // Added as non-selectable here, unlike the footer added when the view is created,
                // and only when no footer is attached yet.
                mTrackListView.addFooterView(mFooterView, null, false);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeListLoadingFooter() {
        try {
            if (mTrackListView.getFooterViewsCount() > 0 && mFooterView != null) {
                mTrackListView.removeFooterView(mFooterView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void loadFavoriteTracks(int currentUserId, int page) {
        loadFavoriteTracks(currentUserId, page, false);
    }
    
    /**
     * Does nothing unless currentUserId is positive. With resetList set, the given page and ID are
     * ignored: all paging state is cleared and page 1 is loaded again for the current user.
     */
    public void loadFavoriteTracks(int currentUserId, int page, boolean resetList) {
        if (currentUserId > 0) {
            if (resetList) {
                //nullify current list and pagination info
                pagesLoaded = 0;
                loadingMore = false;
                currentContentTypeTotalEntries = 0;
                firstTimeLoading = true;
                allTracksLoaded = false;
                DorbevanApp.getInstance().getAppData().setFavoriteTrackList(null);
                // Clearing the adapter makes the next updateTracklist build a new one from the
                // fresh first page and attach it, because firstTimeLoading is true again.
                mTracklistAdapter = null;
                
                //start loading again
                loadFavoriteTracks(DorbevanApp.getInstance().getAppData().currentUser.id, 1);
            } else {
                //show loading
                if (firstTimeLoading) {
                    showLoading(R.string.loading);   
                } 
                if (page > 1) {
                    // Marks this response as one to append rather than one that replaces the list.
                    loadingMore = true;
                }
                
                //Initialize request
                FavTracksListRequest request = new FavTracksListRequest(getActivity());
                
                //Collect the favorite tracks for this user
                request.getFavTrackList(currentUserId, page, new AjaxCallback<Tracks>() {
                    @Override
                    public void callback(String url, Tracks json, AjaxStatus status) {
                        
                        // Runs for every response, including failures, so a dialog opened for the
                        // first page never stays on screen.
                        dismissLoading();

                        //Only update the UI while the activity is still alive
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // A null or empty page clears the cached list and ends the page load.
                            // hideListView keeps rows that are already loaded on screen.
                            if (json != null && json.tracks != null && json.tracks.size() > 0) {
                                // Only pages that returned tracks are counted, so an empty or
                                // failed page is requested again on the next scroll.
                                pagesLoaded++;
                                DorbevanApp.getInstance().getAppData().setFavoriteTrackList(json.tracks);
                                currentContentTypeTotalEntries = json.pagination.total_entries;
                                // The server's total is passed so updateTracklist can decide
                                // whether the loading footer is needed.
                                updateTracklist(json.pagination.total_entries);
                            } else {
                                DorbevanApp.getInstance().getAppData().setFavoriteTrackList(null);
                                loadingMore = false;
                                hideListView();
                            }
                        } 
                    }
                });
            }
        }
    }

    /**
     * Judges emptiness from the rows held by the adapter.
     */
    private void updateTrackListAfterRemoval() {
        if (mTracklistAdapter == null || mTracklistAdapter.getCount() <= 0) {
            hideListView();
        } else {
            showListView();
        }
    }

    /**
     * Visibility here follows the most recent page held in the app data, not the adapter. If
     * building the first adapter throws, the method returns and leaves the list without an
     * adapter.
     */
    private void updateTracklist(int totalEntries) {
        if (DorbevanApp.getInstance().getAppData().getFavoriteTrackList() == null || DorbevanApp.getInstance().getAppData().getFavoriteTrackList().isEmpty()) {
            hideListView();
        } else {
            showListView();
        }
        
        //If there is not an adapter available
        if (mTracklistAdapter == null) {
            try {
                mTracklistAdapter = new FavoriteTracklistAdapter(getActivity(), DorbevanApp.getInstance().getAppData().getFavoriteTrackList(), this);
            } catch (Exception e) {
                return;
            }
        }
        
        // If the total # of tracks from api is bigger that we have loaded.
        if (totalEntries > mTracklistAdapter.getCount() && DorbevanApp.getInstance().getAppData().getFavoriteTrackList().size() > 0) {
            addListLoadingFooter();
        } else {
            removeListLoadingFooter();
        }
        
        if (firstTimeLoading) {
            mTrackListView.setAdapter(mTracklistAdapter);
            firstTimeLoading = false;
        } else if (loadingMore) {
            loadingMore = false;
            // The app data holds only the newest page, so that page is added to the rows already
            // in the adapter.
            mTracklistAdapter.addData(DorbevanApp.getInstance().getAppData().getFavoriteTrackList());
            
            mTracklistAdapter.notifyDataSetChanged();
            
            // Once the adapter reaches the server's total, the footer goes and onScroll stops
            // requesting pages.
            if(currentContentTypeTotalEntries <= mTracklistAdapter.getCount()){
                removeListLoadingFooter();
                allTracksLoaded = true;
            }
        }
    }
    
    /**
     * The list is hidden only when there is no adapter or the adapter is empty; both branches
     * apply the same change.
     */
    public void hideListView() {
        if(mTracklistAdapter == null){
            mTrackListView.setVisibility(View.GONE);
            ivNoTracks.setVisibility(View.VISIBLE);
            tvNoTracks.setVisibility(View.VISIBLE);
        }else if(mTracklistAdapter.getCount() <= 0){
            mTrackListView.setVisibility(View.GONE);
            ivNoTracks.setVisibility(View.VISIBLE);
            tvNoTracks.setVisibility(View.VISIBLE);
        }
    }
    
    public void showListView() {
        mTrackListView.setVisibility(View.VISIBLE);
        ivNoTracks.setVisibility(View.GONE);
        tvNoTracks.setVisibility(View.GONE);
    }

    /**
     * Callback from the adapter after a track changes state; it redraws the rows, then shows or
     * hides the list from the adapter's remaining count.
     */
    @Override
    public void onTrackStatusChange() {
        mTracklistAdapter.notifyDataSetChanged();
        updateTrackListAfterRemoval();
    }

    @Override
    public void onYouTubeLinkClick(String query, String artistTrackNameQuery) {
        // Stored so the search callback can fall back to a YouTube search URL with the same text.
        youTubeQueryString = artistTrackNameQuery;
        playYouTubeVideo(query, artistTrackNameQuery);
        
        //Do some analytics
        DorbevanApp app = (DorbevanApp) getActivity().getApplication();
        app.getTracker().playTrackOnYouTube();
    }

    @Override
    public void onYouTubeEmptyLinkClick(String artistTrackNameQuery) {
        // Used when a track has no video ID; the search result is handled by
        // AjaxCallbackExtension, which reads youTubeQueryString.
        youTubeQueryString = artistTrackNameQuery;
        searchYouTubeVideo(artistTrackNameQuery);
    }
    
    private void searchYouTubeVideo(String artistTrackNameQuery) {
        // A null or empty query starts no search and shows nothing.
        if (artistTrackNameQuery != null && artistTrackNameQuery.length() > 0) {
            showLoading(R.string.loading);
            YouTubeAPI.searchForID(getActivity(), artistTrackNameQuery, new AjaxCallbackExtension());
        }
    }
    
    /** Calls out to YouTube to play the video using Native app if installed, or browser */
    private void playYouTubeVideo(String query, String artistTrackNameQuery) {
        // Chooses between three outcomes: a known video ID plays in an app or a browser, otherwise
        // the search text opens YouTube's search page, and with neither an error dialog is shown.
        if (query != null) {
            //Start the activity through the YouTube URL format
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(YOU_TUBE_URL_INTENT + query));
            // MATCH_DEFAULT_ONLY lists only activities that can take this implicit ACTION_VIEW
            // intent; an empty list means no installed app handles the scheme.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            
            //If the YouTube App isn't installed play the regular way
            if (list.size() == 0) { 
                Logger.i("We Don't have a native YouTube App"); 
                String playURL = YouTubeAPI.getRegularVideoURL(query);
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(playURL));
                startActivity(in);
            } else { 
                startActivity(i); 
            }
        } else if (artistTrackNameQuery != null && artistTrackNameQuery.length() > 0) {
            //Direct them to the YouTube Search result
            String searchURL = YouTubeAPI.getRegularSearchURL(artistTrackNameQuery);
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse(searchURL));
            startActivity(in);
        } else {
            Logger.i("Query string is BAD, and there isn't much we can do. Showing error.");
            new ErrorDialogBuilder(getActivity())
            .create(R.string.you_tube_empty_results_title, R.string.you_tube_empty_results)
            .show();
        }
    }
    
    protected void showLoading(int id) {
        // Replaces the reference held in loadingDialog with the newly shown dialog.
        loadingDialog = ProgressDialog.show(getActivity(), null, getResources().getString(id));
    }

    /**
     * When no dialog is held, the null reference throws inside the try and is ignored, so callers
     * can dismiss more than once.
     */
    public void dismissLoading() {
        try {
            loadingDialog.dismiss();
            loadingDialog = null;
        } catch (Exception e) {
            // NA - in case it was already dismissed.
        }
    }
    
    /**
     * AjaxCallback to handle the Youtube API request
     * */
    private final class AjaxCallbackExtension extends AjaxCallback<JSONObject> {
        /**
         * A usable video ID is played and the method returns early. A null response or a response
         * without an ID falls through to the error dialog.
         */
        @Override
        public void callback(String url, JSONObject obj, AjaxStatus status) {
            dismissLoading();
            // The result may be null, in which case an error is shown
            if (obj != null) {
                String videoID = YouTubeAPI.getVideoID(obj); //Parse repsonse
                if (videoID != null) {
                    Logger.i("Searched YouTube's API, parsed result and VideoID is OK, Playing!");
                    playYouTubeVideo(videoID, youTubeQueryString);
                    return;
                } else {
                    Logger.i("Searched YouTube's API, parsed result and VideoID was null, not doing anything else.");
                }
            } else {
                Logger.i("Searched YouTube's API and result was null, not doing anything else.");
            }
            
            new ErrorDialogBuilder(getActivity())
            .create(R.string.you_tube_empty_results_title, R.string.you_tube_empty_results)
            .show();
            
            // loadingDialog was already cleared at the start of the callback, so this call changes
            // nothing visible.
            dismissLoading();
        }
    }
}
