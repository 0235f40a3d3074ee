/*
 * Hosts one fragment in a shared single-fragment layout: onCreate sets the layout, which
 * configures the toolbar through BaseActivity.setContentView, optionally hides the action bar and
 * adds the subclass's fragment only when the container is empty, so a fragment restored after
 * recreation is reused instead of duplicated. Each pause logs a background event under the page
 * name.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.app.BackgroundEvent;

abstract public class BaseSingleActivity extends BaseActivity {

    protected Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_activity_layout);

        // Subclasses return false from showActionBar to hide the R.id.action_bar view.
        if ( !showActionBar() ) {
            findViewById(R.id.action_bar).setVisibility(View.GONE);
        }

        FragmentManager fm = getFragmentManager();
        fragment = fm.findFragmentById(R.id.content_container);

        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.content_container, fragment).commit();
        }

        // Passes false, so the top inset covers only the status bar and not an action bar height.
        configureRootViewPadding(findViewById(R.id.root), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new BackgroundEvent(getPageName()).log(getDorbevanApp());
    }

    @Override
    public abstract String getPageName();

    protected boolean showActionBar() {
        return true;
    }

}
