/*
 * Opens the shared mix-set screen in its hot mode, with a matching sort type.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class HotMixesActivity extends MixSetActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both extras are set before super.onCreate so the parent can read them from the intent.
		getIntent().putExtra("EXTRA_MIX_SET_TYPE",
				"MIX_SET_HOT");
		getIntent().putExtra("EXTRA_MIXES_SORT_TYPE",
				"hot");
		super.onCreate(savedInstanceState);
	}
}
