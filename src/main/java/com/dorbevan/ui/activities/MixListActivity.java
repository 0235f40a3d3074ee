/*
 * Shows a mix set list screen with drawer and player, built from a smart set id and an optional
 * mix id passed in the launching intent. onCreate reads both extras before calling the base class.
 * createFragment then passes them to a MixListFragment that is told to request its data.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.BaseListFragment;
import com.dorbevan.ui.fragments.mixpage.MixListFragment;

import timber.log.Timber;

public class MixListActivity extends BaseSingleListActivityWithDrawerAndPlayer {

    private String mSmartSetId;
    private int mMixId;

    @Override
    protected BaseListFragment createFragment() {
        Bundle args = new Bundle();

        if (mSmartSetId != null) {
            args.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", mSmartSetId);
        }

        // getIntExtra's default of 0 means no mix id, so the key is left out.
        if (mMixId > 0) {
            args.putInt("com.dorbevan.EXTRA_MIX_ID", mMixId);
        }

        args.putBoolean("com.dorbevan.EXTRA_SHOULD_REQUEST_DATA", true);

        return MixListFragment.newInstance(this, false, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();

        if (i != null) {
            mSmartSetId = i.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID");

            // Without a smart set id the activity finishes, though onCreate still goes on to the
            // base class.
            if (mSmartSetId == null) {
                Timber.e("You must pass a SmartSetId to MixListActivity");
                finish();
            }

            mMixId = i.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_from_left, R.anim.abc_fade_out);
    }

    @Override
    protected void onStart() {
        super.onStart();

        getDorbevanApp().getTracker().onMixListScreen(mSmartSetId);
    }

    @Override
    public String getPageName() {
        return "mix set";
    }
}
