/*
 * Single-fragment screen showing an ExploreFragment that can be filtered by filter and filter-name
 * extras from the launch intent. onCreate copies both extras into a Bundle before it calls
 * super.onCreate, so the Bundle is already in place if the base class creates the fragment during
 * onCreate, and createExploreFragment attaches it to the new fragment.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.BaseFragment;
import com.dorbevan.ui.fragments.ExploreFragment;

public class ExploreActivity extends SingleFragmentActivity {

    String exploreFilter = null;
    String exploreFilterName = null;
    Bundle filterArguments = null;

    @Override
    protected BaseFragment createExploreFragment() {
        BaseFragment fragment = ExploreFragment.newInstance(this);

        if ( filterArguments != null ) {
            fragment.setArguments(filterArguments);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent launchIntent = getIntent();

        if ( launchIntent != null ) {
            exploreFilter = launchIntent.getStringExtra("EXTRA_EXPLORE_FILTER");
            exploreFilterName = launchIntent.getStringExtra("EXTRA_EXPLORE_FILTER_NAME");
        }

        // Arguments are built only when both the filter and its name are non-empty; if either is
        // missing, the fragment gets no arguments from here.
        if ( !TextUtils.isEmpty(exploreFilter) && !TextUtils.isEmpty(exploreFilterName) ) {
            filterArguments = new Bundle();
            filterArguments.putString("EXTRA_EXPLORE_FILTER", exploreFilter);
            filterArguments.putString("EXTRA_EXPLORE_FILTER_NAME", exploreFilterName);
        }

        super.onCreate(savedInstanceState);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Replaces the default transition with a slide in from the left once the normal back
        // handling has run.
        overridePendingTransition(R.anim.slide_from_left, R.anim.abc_fade_out);
    }
}
