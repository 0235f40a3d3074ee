/*
 * Shows a mix's track listing as a modal screen. A fragment fills the shell's content area,
 * tapping anywhere on the action bar closes the screen, and the current mix's name and cover art
 * label the bar.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.Mix;
import com.dorbevan.ui.activities.base.BaseActivityModal;
import com.dorbevan.ui.fragments.TracklistingListFragment;

public class TracklistingActivity extends BaseActivityModal {

    private View closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout id 0 makes mergeLayouts install only the action-bar shell, leaving
        // content_layout_container empty for the fragment.
        setContentView(0);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            TracklistingListFragment fragment = new TracklistingListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout_container, fragment).commit();
        }

        closeButton = addActionBarAlbumButton();
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no current mix, the title and the album view keep their defaults.
        if (DorbevanApp.getInstance().getAppData().currentMix != null) {
            updateMix(DorbevanApp.getInstance().getAppData().currentMix);
        }
    }

    private void updateMix(Mix mix) {
        // The title goes to both the window and the action-bar text. The cover loads into the
        // album view held in closeButton, cached in memory and on disk, and fades in when fetched
        // from the network.
        this.setTitle(mix.name);
        ((AQuery) aq.id(closeButton)).image(mix.cover_urls.sq100, true, true, 0, 0, null,
                AQuery.FADE_IN_NETWORK);
    }

    @Override
    public void onUserCancel() {
    }
}
