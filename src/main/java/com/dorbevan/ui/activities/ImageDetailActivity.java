/*
 * Shows one image fetched from the URL passed in the launch intent, with a spinner while it loads;
 * without that extra the image view stays empty.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.dorbevan.R;
import com.dorbevan.ui.activities.base.BaseActivity;

public class ImageDetailActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_view);

		Intent dataIntent = this.getIntent();
		// AQuery caches the image in memory and on file, requests it at a target width of 500 and
		// fades it in.
		if (dataIntent.hasExtra("EXTRA_IMAGE_URL")) {
			((AQuery) aq.id(R.id.detail_image).progress(R.id.progress_spinner_detail_image))
					.image(dataIntent.getStringExtra("EXTRA_IMAGE_URL"),
							true, true, 500, 0, null, AQuery.FADE_IN);
		}
	}
}
