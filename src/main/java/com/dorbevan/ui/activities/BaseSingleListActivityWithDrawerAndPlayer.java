/*
 * Variant of the single-page MainActivity screen for list content: it hides the inherited view
 * pager and fills content_container with the subclass's BaseListFragment. Adding only into an
 * empty container keeps a fragment restored after recreation, and a background event is logged on
 * every pause.
 */
package com.dorbevan.ui.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.app.BackgroundEvent;
import com.dorbevan.ui.fragments.BaseListFragment;
import com.dorbevan.ui.views.viewpager.EightTracksViewPager;

public abstract class BaseSingleListActivityWithDrawerAndPlayer extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the viewpager
        mViewPager = (EightTracksViewPager) findViewById(R.id.base_home_pager);
        // Relies on super.onCreate having set a content view with base_home_pager, or the lookup
        // returns null.
        mViewPager.setVisibility(View.GONE);

        FragmentManager fm = getFragmentManager();

        if (fm.findFragmentById(R.id.content_container) == null) {
            BaseListFragment fragment = createFragment();
            fm.beginTransaction().add(R.id.content_container, fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new BackgroundEvent(getPageName()).log(getDorbevanApp());
    }

    abstract protected BaseListFragment createFragment();

}
