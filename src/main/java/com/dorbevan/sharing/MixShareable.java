/*
 * Exposes a Mix for sharing: the description fills the share_text resource with the mix name and
 * source URL, the URL is a fixed host followed by web_path, and the image is the cropped cover
 * URL.
 */
package com.dorbevan.sharing;

import android.content.Context;

import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;

public class MixShareable implements Shareable {

	private final Context context;
	private final Mix mix;
	
	public MixShareable(Context context, Mix mix) {
		this.context = context.getApplicationContext();
		this.mix = mix;
	}

	@Override
	public String getDescription() {
		return context.getString(R.string.share_text, mix.name, getSourceUrl());
	}	

	@Override
	public String getSourceUrl() {
		String webPath = mix.web_path;
		return String.format("http://music.example%s", webPath);
	}

	@Override
	public String getImageUrl() {
		return mix.cover_urls.cropped_imgix_url;
	}

}
