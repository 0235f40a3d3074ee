/*
 * Shows one mix's full-size cover: the mix comes in as a serialized intent extra, and its original
 * cover URL is handed to the image loader, which fills the single image view.
 */
package com.dorbevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorbevan.R;
import com.dorbevan.model.Mix;
import com.google.android.imageloader.ImageLoader;

public class ImageDetailActivity extends BaseActivity {
	/* Image view showing the mix cover */
	private ImageView mainImage;
	/* Support for Remote Loading of Images */
	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_view);

		mImageLoader = ImageLoader.get(this.getApplicationContext());

		mainImage = (ImageView) findViewById(R.id.detail_image);

		Intent intent = getIntent();
		// Without the EXTRA_MIX extra, nothing is bound and the image view keeps whatever the
		// layout gives it.
		if (intent.hasExtra("EXTRA_MIX")) {
			Mix mix = (Mix) intent.getExtras().getSerializable(
					"EXTRA_MIX");
			mImageLoader.bind(mainImage, mix.cover_urls.original, null);
		}
	}
}
