/*
 * Opens the shared mix-set screen in its listening-history mode.
 */
package com.dorbevan.ui.activities;

import android.os.Bundle;

public class ListeningHistoryActivity extends MixSetActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The type is written into the intent before super.onCreate so the parent can read it
		// there.
		getIntent().putExtra("EXTRA_MIX_SET_TYPE",
				"history");
		super.onCreate(savedInstanceState);
	}
}
