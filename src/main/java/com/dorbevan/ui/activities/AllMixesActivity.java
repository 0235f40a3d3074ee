/*
 * Opens the shared mix-set screen in its all-mixes mode.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class AllMixesActivity extends MixSetActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The type is written into the intent before super.onCreate so the parent can read it
		// there.
		getIntent().putExtra("EXTRA_MIX_SET_TYPE",
				"MIX_SET_ALL");
		super.onCreate(savedInstanceState);
	}
}
