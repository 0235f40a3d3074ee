/*
 * Opens the shared mix-set screen showing the new mix set, sorted by recency, by adding both
 * extras before the superclass setup runs.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class NewMixesActivity extends MixSetActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getIntent().putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_NEW");
        this.getIntent().putExtra("EXTRA_MIXES_SORT_TYPE", "recent");
        super.onCreate(savedInstanceState);
    }
}
