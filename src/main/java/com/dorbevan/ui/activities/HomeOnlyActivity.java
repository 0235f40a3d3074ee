package com.dorbevan.ui.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.ui.adapter.DrawerBuilder;
import com.dorbevan.ui.fragments.HomeFeedFragment;

/**
 * The home screen: the home feed in content_container with the drawer and the player. It is the
 * root of the task (see {@link DorbevanIntentFactory#homeIntent}) and opens the bucket the intent
 * asks for.
 */
public class HomeOnlyActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home feed takes the place of the pager.
        mViewPager.setVisibility(View.GONE);

        final FragmentManager fm = getFragmentManager();
        if (fm.findFragmentById(R.id.content_container) == null) {
            fm.beginTransaction().add(R.id.content_container, HomeFeedFragment.newInstance()).commit();
        }

        setTitle(R.string.home);
        if (getIntent().getBooleanExtra("com.dorbevan.EXTRA_SELECT_DRAWER", false)) {
            setSelectedDrawerItem(DrawerBuilder.buildHomeItem(this));
        }

        handleRootIntent(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDorbevanApp().getTracker().onHomeScreen();
        // A home with listening history shows it in the timeline; it has its own tip.
        final Trunk trunk = getHomeController().getTrunk();
        processTooltip(trunk != null && trunk.hasPast() ? TooltipsController.ON_NON_EMPTY_HOME
                : TooltipsController.ON_HOME, false, false, null);
    }

    @Override
    public String getPageName() {
        return "home";
    }
}
