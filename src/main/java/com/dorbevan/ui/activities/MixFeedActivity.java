/*
 * Opens the shared mix-set screen preset to the mix feed by tagging its intent before setup.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class MixFeedActivity extends MixSetActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the extra is already on the intent when the superclass
        // setup runs.
        this.getIntent().putExtra("EXTRA_MIX_SET_TYPE", "mix_feed");
        super.onCreate(savedInstanceState);
    }
}
