/*
 * Shows the signed-in user's favorite tracks. On first creation it places a
 * FavoriteTracksFragment, given the current user's id as an argument, into the content container.
 * On each resume it asks the favorite tracks controller to reload that user's list.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.FavoriteTracksFragment;

/**
 * {@link MainActivity} for favorite tracks screen
 */
public class FavoriteTracksActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.content_container);
            if (fragment == null) {
                fragment = FavoriteTracksFragment.newInstance(this);

                Bundle arguments = new Bundle();
                arguments.putInt("com.dorbevan.EXTRA_USER_ID", getDorbevanApp().getAppData().currentUser.id);
                fragment.setArguments(arguments);

                fm.beginTransaction().add(R.id.content_container, fragment).commit();
            }
        }
        // The title is set on every creation, including recreation.
        setTitle(R.string.favorite_Tracks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSupportProgressBarIndeterminateVisibility(false);
        // Skips the reload when no user is signed in.
        if (getDorbevanApp().getAppData().currentUser != null) {
            getFavoriteTracksController().requestFavoriteTracks(getDorbevanApp().getAppData().currentUser.id, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Track favorite track listing screen
        getDorbevanApp().getTracker().onFavoriteTrackListingScreen();
    }

    @Override
    public String getPageName() {
        return "favorite tracks";
    }

}
