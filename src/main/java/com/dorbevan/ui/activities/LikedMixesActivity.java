/*
 * Opens the shared mix-set screen in its liked-mixes mode.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class LikedMixesActivity extends MixSetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent reads this type from the intent.
        getIntent().putExtra("EXTRA_MIX_SET_TYPE", "liked");
        super.onCreate(savedInstanceState);
    }
}
