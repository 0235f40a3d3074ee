/*
 * Shows a paged grid of mixes held by the host MixSetActivity's MixSetManager, with a full-screen
 * loading overlay, a smaller "loading more" indicator, an empty-state message and a details
 * overlay for a tapped mix. getMixes asks the manager to fetch, and the manager answers through
 * the AjaxCallback built in initCallback. That callback either builds the adapter on the manager's
 * initial request or appends a further page. The scroll listener asks for the next page when the
 * last item comes into view and more entries exist, and listLoadingMore blocks duplicate requests.
 * Tapping a mix fills the details views on a posted Runnable and animates the overlay in; tapping
 * the overlay animates it out.
 */
package com.dorbevan.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.MixGridAdapter;
import com.dorbevan.manager.MixSetManager;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.ui.activities.LoginSignUpActivity;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.util.Logger;
import com.gdub.widget.FlowLayout;

/**
 * Must be hosted by MixSetActivity, because getMixSetManager casts getActivity() to that type.
 */
public class MixSetGridFragment extends Fragment {

    /**
     * Public so the host can tell whether the overlay is up. It is set true when the overlay
     * appears and false when a dismiss starts or the overlay is hidden.
     */
    public boolean detailsShowing = false;
    
    private final int DEFAULT_MIX_IMAGE = R.drawable.default_mix_max200;
    /**
     * True only until the first onViewCreated. The fragment instance can outlive its view, so
     * later view creations take the re-registration path instead of a fresh load.
     */
    private boolean firstLoad = true;
    /**
     * Set by getMixes(int) and cleared when a page arrives or the UI is reset. Without it,
     * onScroll, which fires repeatedly while the last row is visible, would request the same page
     * many times.
     */
    private boolean listLoadingMore = false; 
    private AQuery aq;
    private Resources res;

    private View mView;
    private ViewAnimator mainViewSwitcher;
    private View loadingView;
    private GridView mixGrid;
    private MixGridAdapter mixAlbumAdapter;
    private Button loginButton;
    private Button signupButton;
    private TextView noMixesMessage;
    private View gridLoadingMore;
    private LayoutInflater mInflater;
    /* mix details views */
    private View mixDetails;
    private View mixDetailsBox;
    private ImageView mixDetailsImage;
    private TextView mixDetailsName;
    private TextView mixDetailsPlays;
    private TextView mixDetailsLikes;
    private TextView mixDetailsUser;
    private TextView mixDetailsDate;
    private FlowLayout mixDetailsTags;
    private TextView mixDetailsDesc;
    private View playMixButton;

    /* animations */
    private Animation fadeInLoading;
    private Animation fadeOutLoading;
    /**
     * Stays null unless hardware acceleration is on, and a null value makes showMixDetails show
     * the overlay without animating.
     */
    private Animation detailsOverlayAnimation;
    private Animation detailsBoxAnimation;
    private Animation detailsOutAnimation;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception from enabling hardware acceleration is swallowed, so the fragment still
        // starts.
        try {
            if (DorbevanApp.getInstance().getDeviceManager().hardwareAcceleration) {
                getActivity().getWindow().setFlags(
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            // Hardware acceleration is optional; failures are ignored
        }

        super.onCreate(savedInstanceState);

        // Handles image loading for the details view, and its pending requests are cancelled in
        // onDestroyView.
        aq = new AQuery(getActivity());

        res = getResources();

        initAnimations();
        // Registers the response callback before the first getMixes in onViewCreated.
        // onDestroyView removes callbacks, so a recreated view registers again through the else
        // branch below.
        initCallback();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so showMixDetails can inflate tag buttons long after onCreateView returns.
        mInflater = inflater; 
        mView = mInflater.inflate(R.layout.mix_set_grid_view, container, false);
        mainViewSwitcher = (ViewAnimator) mView.findViewById(R.id.mix_set_viewswitcher);
        loadingView = mView.findViewById(R.id.mix_list_loading);
        loginButton = (Button) mView.findViewById(R.id.goto_login_btn);
        signupButton = (Button) mView.findViewById(R.id.goto_signup_btn);
        noMixesMessage = (TextView) mView.findViewById(R.id.no_mixes_message);
        gridLoadingMore = mView.findViewById(R.id.mix_grid_loading_more);
        /* details */
        mixDetails = (View) mView.findViewById(R.id.mix_details);
        mixDetailsBox = (View) mView.findViewById(R.id.mix_details_box);
        mixDetailsName = (TextView) mView.findViewById(R.id.mix_details_name);
        mixDetailsImage = (ImageView) mView.findViewById(R.id.mix_details_image);
        mixDetailsPlays = (TextView) mView.findViewById(R.id.mix_details_play_count);
        mixDetailsLikes = (TextView) mView.findViewById(R.id.mix_details_likes_count);
        mixDetailsUser = (TextView) mView.findViewById(R.id.mix_details_user);
        mixDetailsDate = (TextView) mView.findViewById(R.id.mix_details_date);
        mixDetailsTags = (FlowLayout) mView.findViewById(R.id.mix_details_tags);
        mixDetailsDesc = (TextView) mView.findViewById(R.id.mix_details_description);
        playMixButton = mView.findViewById(R.id.play_mix_button);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both init calls depend on mView and the buttons found in onCreateView, so they must run
        // after it.
        initGrid();
        initButtons();
        
        // The first view creation starts a load; a recreated view registers the callback again
        // and reuses the existing adapter, or loads again when there is none.
        if(firstLoad){
            firstLoad = false;
            // Both branches load. Login state only changes what is logged.
            if (DorbevanApp.getInstance().getAppData().loggedIn) {
                getMixes();
            } else {
                Logger.d("MixSet Fragment: User is not logged in????? (Trying to getmixes anyway?)");
                getMixes();
            }
        } else {
            initCallback();
            // A page request in flight when the old view was destroyed had its callback removed,
            // so the flag would otherwise stay true and block paging for good.
            listLoadingMore = false;
            if (mixAlbumAdapter != null) {
                mixGrid.setAdapter(mixAlbumAdapter);
            } else {
                getMixes();
            }
        }
        
        mixDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMixDetails();
            }
        });

        // Setting even a null listener makes the box clickable, so taps inside the box stop there
        // and never reach the overlay's dismiss listener.
        mixDetailsBox.setOnClickListener(null); // consumes the click

        if (DorbevanApp.getInstance().getDeviceManager().hardwareAcceleration) {
            detailsBoxAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_fade);
        }
    }

    @Override
    public void onDestroyView() {
        //cancel any pending aquery tasks.
        aq.ajaxCancel();
    	// The callback writes to this fragment's views, so it must be unregistered before they go
    	// away. initCallback adds it again on the next onViewCreated.
    	getMixSetManager().removeCallbacks();

    	mixGrid.setAdapter(null);
    	
        super.onDestroyView();
    }
    
    private MixSetManager getMixSetManager(){
        // Throws ClassCastException under any other host, and fails when the fragment is detached
        // and getActivity() is null. initCallback catches that case.
        return ((MixSetActivity)getActivity()).getMixSetManager();
    }

    private void initAnimations() {
        fadeInLoading = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_300);
        fadeOutLoading = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_300);

        // The view is made visible at the start so the fade-in can be seen. The fade-out sets it
        // GONE at the end so the finished overlay no longer covers the grid.
        fadeInLoading.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        fadeOutLoading.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.GONE);
            }
        });

        detailsOverlayAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_300);
        // When the overlay appears, the grid is disabled so taps behind the overlay cannot open
        // another mix.
        detailsOverlayAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                detailsShowing = true;
                mixDetails.setVisibility(View.VISIBLE);
                mixGrid.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        detailsOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_300);
        // Disabling the overlay at the start of the fade-out means a second tap during the fade
        // cannot restart it. hideMixDetails re-enables it at the end.
        detailsOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                detailsShowing = false;
                mixDetails.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideMixDetails();
            }
        });
    }

    private void initGrid() {

        mixGrid = (GridView) mView.findViewById(R.id.grid);
        mixGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // A page is requested only when items are loaded, more entries exist on the server
                // and the last item is on screen. Example: total_entries 60, 20 loaded, first
                // visible 12, 8 visible gives lastInScreen 20 == 20, so page pagesLoaded + 1 is
                // requested.
                if (totalItemCount != 0 && getMixSetManager().currentMixSet.total_entries > totalItemCount) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (listLoadingMore == false) {
                        if (lastInScreen == totalItemCount) {
                            getMixes(getMixSetManager().pagesLoaded + 1);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // mixAlbumAdapter is null until the first response arrives, and the catch absorbs
                // the resulting exception for scrolls before then.
                try {
                    mixAlbumAdapter.setIsScrolling(scrollState == SCROLL_STATE_FLING);

                    int first = view.getFirstVisiblePosition();
                    int count = view.getChildCount();
                    // Redraws the visible cells once scrolling stops, or when the visible range
                    // runs past the adapter's item count.
                    if (scrollState == SCROLL_STATE_IDLE
                            || (first + count > mixAlbumAdapter.getCount())) {
                        mixGrid.invalidateViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mixGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                    long id) {
                // The item comes from the adapter attached to the grid, and every such adapter
                // here is a MixGridAdapter.
                Mix tappedMix = (Mix) av.getAdapter().getItem(position);
                showMixDetails(tappedMix);

            }
        });
    }

    private void initButtons() {
        loginButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        LoginSignUpActivity.class));
            }
        });

        signupButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginSignUpActivity.class);
                // The only difference from the login button's intent is this extra.
                i.putExtra("EXTRA_SIGNUP", true);
                startActivity(i);
            }
        });

    }

    /**
     * Used for the initial load and shows the full overlay. The callback chooses between replacing
     * and appending by the manager's initialRequest flag, not by which overload started the
     * request.
     */
    public void getMixes() {
        showLoadingView();
        getMixSetManager().getMixSet();
    }

    /**
     * Used for the next page. It shows only the small indicator and sets listLoadingMore until the
     * callback clears it.
     */
    public void getMixes(int page) {
        listLoadingMore = true;
        showGridLoadingMore();
        getMixSetManager().getMixSet(page);
    }

    private void initCallback() {
        AjaxCallback<MixSetResponse> mixSetRequestCallback = new AjaxCallback<MixSetResponse>() {

            @Override
            public void callback(String url, MixSetResponse json,
                    AjaxStatus status) {
                // Responses that arrive after the fragment is detached or while the activity is
                // finishing are dropped, since the views may be unusable.
                if (getActivity() != null
                		&& !getActivity().isFinishing()) {

                    // A 401 is only logged. No dialog is shown and no loading view is changed.
                    if (status.getCode() == 401) {
                        Logger.d("MixGridListFragment->mixSetRequestCallback->HTTPSTATUS -> 401 - Performing Logout (bad!)");
                    } else if (status.getCode() != 200) {
                        new NetworkErrorDialogBuilder(getActivity()).create().show();
                        if(getMixSetManager().initialRequest){
                            hideLoadingView();
                        }
                    } else {
                        if (getMixSetManager().initialRequest){
                            hideLoadingView();

                            // A missing set or zero total_entries switches to the empty-state
                            // child 1 through onNoResults.
                            if (getMixSetManager().currentMixSet != null && getMixSetManager().currentMixSet.total_entries != 0) {
                                mainViewSwitcher.setDisplayedChild(0);

                                // The adapter is built with the application context, which the
                                // fragment's activity does not retain.
                                mixAlbumAdapter = new MixGridAdapter(getActivity().getApplicationContext(), getMixSetManager().currentMixSet.mixes);
                                mixGrid.setAdapter(mixAlbumAdapter);
                            } else { //no results
                                onNoResults();
                            }
                        } else {
                            //we are loading more!
                            listLoadingMore = false;
                            hideGridLoadingMore();
                            // Appends currentMixSet.mixes as the manager holds it after this
                            // response, then redraws the grid.
                            mixAlbumAdapter.addData(getMixSetManager().currentMixSet.mixes);
                            mixAlbumAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };

        try{
        	getMixSetManager().addCallback(mixSetRequestCallback);
        } catch(Exception e){
        	e.printStackTrace();
        	Logger.e("MixSetListFragment - getMixSetManager is NULL, we can't add callbacks!");
        }
    }

    private void onNoResults() {

        // Each empty-state message depends on mixSetType. The TextView is reused, so every branch
        // sets both its text and its top drawable.
        if (getMixSetManager().mixSetType.equals("mix_feed")) {
            noMixesMessage.setText(R.string.no_mixes_mix_feed);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.background_feed),
                    null, null);


        }  else if (getMixSetManager().mixSetType.equals("liked")) {
            noMixesMessage.setText(R.string.no_mixes_liked);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.background_liked),
                    null, null);
        }  else if (getMixSetManager().mixSetType.equals("history")) {
            noMixesMessage.setText(R.string.no_mixes_history);
            // The drawable is cleared explicitly, so one set by an earlier call does not stay.
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            noMixesMessage.setText(R.string.no_results_found);
            noMixesMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        mainViewSwitcher.setDisplayedChild(1);
    }

    private void showGridLoadingMore() {
        gridLoadingMore.setVisibility(View.VISIBLE);
    }

    private void hideGridLoadingMore() {
        gridLoadingMore.setVisibility(View.GONE);
    }

    /**
     * Public so the host can undo every loading indicator after a network error and allow paging
     * again.
     */
    public void resetUIAfterNetworkError() {
        hideGridLoadingMore();
        hideLoadingView();
        listLoadingMore = false;
    }

    private void showLoadingView() {
        loadingView.startAnimation(fadeInLoading);
    }

    private void hideLoadingView() {
        loadingView.startAnimation(fadeOutLoading);
    }

    private void showMixDetails(final Mix mix) {
        // load data into views

        Runnable buildDetailsRunnable = new Runnable() {

            @Override
            public void run() {

                // The cached 250-pixel cover, if any, acts as the preview while the 500-pixel
                // cover loads. The two true flags turn on AQuery's memory and file caches.
                Bitmap preloadImage = aq.getCachedImage(mix.cover_urls.sq250);
                aq.id(mixDetailsImage).image(
                        mix.cover_urls.sq500,
                        true,
                        true,
                        0, // width force a particular output resize (0 will not resize)
                        DEFAULT_MIX_IMAGE, // resId of fallback image
                        preloadImage, // preset preview Bitmap
                        0 // animation Id
                        );
                mixDetailsName.setText(mix.name);
                mixDetailsPlays.setText(Integer.toString(mix.plays_count));
                mixDetailsLikes.setText(Integer.toString(mix.likes_count));
                mixDetailsUser.setText(mix.user.login);
                mixDetailsDate.setText(mix.first_published_at.timeAgo);
                mixDetailsDesc.setText(mix.description);
                // Tag views from the previously shown mix are removed before new ones are added.
                mixDetailsTags.removeAllViews();

                // tag_list_cache holds tags separated by ", ". Example: "deep house, chill" gives
                // two buttons. The empty check matters because splitting "" would yield one empty
                // tag.
                if(!mix.tag_list_cache.equals("")){
                    String[] tags = mix.tag_list_cache.split(", ");
                    TextView btn;
                    for (final String tag : tags) {
                        btn = (TextView) mInflater.inflate(R.layout.tag_button_dark, null);
                        btn.setText(tag);
                        btn.setLayoutParams(new FlowLayout.LayoutParams(10, 10));

                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A tapped tag opens a new MixSetActivity that browses mixes with
                                // that tag.
                                Intent mixSetIntent = new Intent(getActivity().getApplicationContext(), MixSetActivity.class);
                                mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_BROWSE");
                                mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag);
                                startActivity(mixSetIntent);
                            }
                        });
                        mixDetailsTags.addView(btn);
                    }
                }
                // The listener is replaced on every show so it captures the mix being shown now.
                playMixButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchMix(mix); 
                        dismissMixDetails();
                        mixGrid.setEnabled(true);
                    }
                });
            }// end buildDetailsRunnable class
        };

        // The views are filled on a later pass of the main-thread queue, after the overlay
        // animation has been started below.
        new Handler().post(buildDetailsRunnable);

        // Without the zoom animation (no hardware acceleration), the overlay is shown at once.
        if(detailsBoxAnimation == null) {
            showMixDetails();
        } else {
            mixDetails.startAnimation(detailsOverlayAnimation);
            mixDetailsBox.startAnimation(detailsBoxAnimation);
        }
        
        playMixButton.requestFocus();
    }

    public void dismissMixDetails(){
        mixDetails.startAnimation(detailsOutAnimation);
    }
    
    /**
     * Restores what the overlay animations changed: the overlay is re-enabled and the grid accepts
     * taps again.
     */
    public void hideMixDetails(){
        detailsShowing = false;
        mixDetails.setVisibility(View.GONE);
        mixDetails.setEnabled(true);
        mixGrid.setEnabled(true);
    }
    
    /**
     * Instant show used when there is no animation. It also makes the box visible.
     */
    public void showMixDetails(){
        detailsShowing = true;
        mixDetails.setVisibility(View.VISIBLE);
        mixDetailsBox.setVisibility(View.VISIBLE);
        mixGrid.setEnabled(false);
    }
    
    private void launchMix(Mix mix){
        //only start a mix if a new mix is played.
        Intent mixIntent = new Intent(getActivity(), MixActivity.class);

        // A new playback is flagged only when nothing is current or the mix id differs. Otherwise
        // MixActivity opens on the mix already playing, without the start flag.
        if (DorbevanApp.getInstance().getAppData().currentMix == null
                || mix.id != DorbevanApp.getInstance().getAppData().currentMix.id) {
            mixIntent.putExtra("EXTRA_START_MIX", true);

            // remember the smart id of the mix set the mix was started from
            DorbevanApp.getInstance().getAppData().currentSmartId = getMixSetManager().currentMixSet.smart_id;
            ((DorbevanApp)(DorbevanApp) getActivity().getApplication()).getTracker().playAMix();
        }
        // The mix goes with the intent either way, so MixActivity always knows which mix was
        // tapped.
        mixIntent.putExtra("EXTRA_MIX", mix);
        startActivity(mixIntent);
    }
}
