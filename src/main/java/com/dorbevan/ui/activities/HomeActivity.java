/*
 * Main screen that switches one content container between the feed, home and explore fragments,
 * chosen by bucket numbers 0, 1 and 2. On first creation it adds HomeFragment synchronously, then
 * navigates to the bucket from the launch intent if that is not 1. Each show method records the
 * section and replaces the fragment only when the container holds a different type, adding the
 * change to the back stack. Back from HomeFragment finishes the activity, and network listener
 * registration lasts from onResume to onPause.
 */
package com.dorbevan.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.dorbevan.R;
import com.dorbevan.api.RequestType;
import com.dorbevan.api.response.DataResponse;
import com.dorbevan.controllers.FeedController;
import com.dorbevan.controllers.NetworkController;
import com.dorbevan.ui.fragments.ExploreFragment;
import com.dorbevan.ui.fragments.HomeFragment;
import com.dorbevan.ui.fragments.mixpage.MixPageFragment;

public class HomeActivity extends BaseDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable hardware acceleration for this window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Only on a fresh start; after recreation the FragmentManager restores the existing
        // fragments.
        if ( savedInstanceState == null ) {
            // Stays 1 when there is no intent; an intent without the extra gives -1, which
            // navigateToTab maps to home, so no fragment changes, although
            // setCurrentSection("home") still runs.
            int bucketToOpen = 1;
            Intent intent = getIntent();
            if ( intent != null ) {
                bucketToOpen = intent.getIntExtra("com.dorbevan.bucketToOpen",
                        -1);
            }

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.content_container, HomeFragment.newInstance(this)).commit();
            // run the transaction now so the home fragment is present right away
            fm.executePendingTransactions();

            // handle opening bucket passed in extras
            if ( bucketToOpen != 1 ) {
                navigateToTab(bucketToOpen, null);
            }
        }

	}

    /**
     * Maps -1 to home; 0 shows the feed, 1 home and 2 explore, and any other value does nothing.
     * args is used only for explore.
     */
    public void navigateToTab(int bucket, Bundle args) {

        if ( bucket == -1 ) {
            bucket = 1;
        }

        switch (bucket) {

            case 0:
                showFeedFragment();
                break;
            case 1:
                showHomeFragment();
                break;
            case 2:
                showExploreFragmentWithArgs(args);
                break;

            default:
                break;

        }

    }



    public void showExploreFragment() {
        showExploreFragmentWithArgs(null);
    }

    public void showExploreFragmentWithArgs(Bundle args) {

        // The section is recorded even when no fragment is swapped. Nothing is added to an empty
        // container, so this relies on onCreate having added HomeFragment first.
        setCurrentSection("explore");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment contentFragment = fm.findFragmentById(R.id.content_container);
        // avoid replacing if it's the same fragment type.
        if (contentFragment != null && !(contentFragment instanceof ExploreFragment)) {
            ft.setCustomAnimations(R.anim.fade_in_quick_frag,
                    R.anim.fade_out_quick_frag, R.anim.fade_in_quick_frag,
                    R.anim.fade_out_quick_frag);

            Fragment fragment = ExploreFragment.newInstance(this);
            if ( args != null ) {
                fragment.setArguments(args);
            }

            ft.replace(R.id.content_container, fragment);
            ft.addToBackStack(null).commit();
        }
    }

    /**
     * Builds a MixPageFragment for the feed smart id with mix id 0 and the request-data flag set.
     * Any MixPageFragment already in the container blocks the switch, and a null result from
     * newInstance makes no change.
     */
    public void showFeedFragment() {
        setCurrentSection("feed");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment contentFragment = fm.findFragmentById(R.id.content_container);
        // avoid replacing if it's the same fragment type.
        if (contentFragment != null && !(contentFragment instanceof MixPageFragment)) {

            Bundle mixBundle = new Bundle();
            mixBundle.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID",
                    FeedController.getInstance((Context) this).getFeedSmartId());
            mixBundle.putInt("com.dorbevan.EXTRA_MIX_ID", 0);
            mixBundle.putBoolean("EXTRA_SHOULD_REQUEST_DATA", true);

            MixPageFragment feedFragment = MixPageFragment.newInstance(this, false,
                    mixBundle);


            if ( feedFragment != null ) {
                ft.setCustomAnimations(R.anim.fade_in_quick_frag,
                        R.anim.fade_out_quick_frag, R.anim.fade_in_quick_frag,
                        R.anim.fade_out_quick_frag);

                ft.replace(R.id.content_container, feedFragment);
                ft.addToBackStack(null).commit();
            }

        }
    }

    public void showHomeFragment() {

        setCurrentSection("home");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment contentFragment = fm.findFragmentById(R.id.content_container);
        // avoid replacing if it's the same fragment type.
        if (contentFragment != null && !(contentFragment instanceof HomeFragment)) {
            ft.setCustomAnimations(R.anim.fade_in_quick_frag,
                    R.anim.fade_out_quick_frag, R.anim.fade_in_quick_frag,
                    R.anim.fade_out_quick_frag);

            ft.replace(R.id.content_container, HomeFragment.newInstance(this));
            ft.addToBackStack(null).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit transition for every finish of this activity.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();

        Fragment homeFragment = fm.findFragmentById(R.id.content_container);

        // From the home fragment, back closes the activity instead of popping the back stack; from
        // other sections, the back stack leads back toward home.
        if ( homeFragment instanceof HomeFragment ) {
            finish();
            overridePendingTransition(0,0);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        // Registers before super.onResume and refreshes the content on every resume.
        NetworkController.getInstance().addListener(this);
        super.onResume();

        refreshContent();
    }

    @Override
    protected void onPause() {
        NetworkController.getInstance().removeListener(this);
        super.onPause();

    }

    @Override
    public void onHomeDataLoaded(DataResponse response) {
        super.onHomeDataLoaded(response);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });

    }

    @Override
    public void handleHomeRequest(RequestType requestType, Bundle response) {

        // Hands only the four home request types (mobile, timeline, sidebar, shortcuts) to the
        // base handler; null and every other type are ignored.
        if ( requestType != null ) {
            if ( requestType.equals(RequestType.GET_HOME_MOBILE) ||
                    requestType.equals(RequestType.GET_HOME_TIMELINE) ||
                    requestType.equals(RequestType.GET_HOME_SIDEBAR) ||
                    requestType.equals(RequestType.GET_HOME_SHORTCUTS) ) {

                super.handleHomeRequest(requestType, response);

            }

        }
    }



}
