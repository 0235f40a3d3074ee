/*
 * Opens the shared mix-set screen preset to recommended mixes by putting the type extra on the
 * intent before super.onCreate.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class RecommendedMixesActivity extends MixSetActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getIntent().putExtra("EXTRA_MIX_SET_TYPE", "recommended");
        super.onCreate(savedInstanceState);
    }
}
