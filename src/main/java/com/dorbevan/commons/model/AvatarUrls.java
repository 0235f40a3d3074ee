/*
 * Avatar image URLs; the provider methods expose only cropped_imgix_url and its size, so
 * original_imgix_url and the deprecated fixed-size fields play no part in them.
 */
package com.dorbevan.commons.model;

import android.text.TextUtils;

import com.dorbevan.commons.Imgix;

public class AvatarUrls extends BaseModelObject implements Imgix.UrlProvider {

	private static final long serialVersionUID = -3692223299712296472L;

    @Deprecated
	public String sq56;

    @Deprecated
	public String sq100;

    @Deprecated
	public String max250w;

    @Deprecated
	public String original;

    public String original_imgix_url;

    public String cropped_imgix_url;

    public int cropped_imgix_size;

    @Override
    public String getImgixUrl() {
        return this.cropped_imgix_url;
    }

    @Override
    public int getCroppedImgixSize() {
        return this.cropped_imgix_size;
    }

    @Override
    public boolean isImageAnimated() {
        return false;
    }

    @Override
    public boolean hasImgixUrl() {
        // Null or empty both count as missing via TextUtils.isEmpty.
        return !TextUtils.isEmpty(this.cropped_imgix_url);
    }

}
