/*
 * Opens the shared mix-set screen showing the popular mix set, sorted by popularity, by writing
 * both extras onto the intent before super.onCreate.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class PopularMixesActivity extends MixSetActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getIntent().putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_POPULAR");
        this.getIntent().putExtra("EXTRA_MIXES_SORT_TYPE", "popular");
        super.onCreate(savedInstanceState);
    }
}
