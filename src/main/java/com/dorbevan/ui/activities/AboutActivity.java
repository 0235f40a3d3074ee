package com.dorbevan.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorbevan.R;
import com.dorbevan.ui.fragments.AboutFragment;
import com.dorbevan.ui.fragments.BaseFragment;

/**
 * The about screen (feedback, version and update log, privacy, permissions, FAQ).
 */
public class AboutActivity extends BaseSingleActivityWithDrawerAndPlayer {

    @Override
    protected BaseFragment createFragment() {
        return new AboutFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about);
    }

    /**
     * The fragment's permission helper asks through this activity, so the answer goes back to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        getFragmentManager().findFragmentById(R.id.content_container)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getPageName() {
        return "about";
    }
}
