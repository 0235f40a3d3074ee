/*
 * Holds a user avatar's image URLs. The deprecated fixed-size fields sit next to the imgix fields,
 * and only the cropped imgix URL and its size are returned through Imgix.UrlProvider.
 */
package com.dorbevan.coms.model;

import android.text.TextUtils;

import com.dorbevan.coms.Imgix;

public class AvatarUrls extends BaseModelObject implements Imgix.UrlProvider {
    private static final long serialVersionUID = -3692223299712296472L;

    @Deprecated
    public String max250w;
    @Deprecated
    public String sq100;
    @Deprecated
    public String sq56;
    @Deprecated
    public String original;
    public String original_imgix_url;
    public String cropped_imgix_url;
    public int cropped_imgix_size;

    @Override
    public String getImgixUrl() {
        return cropped_imgix_url;
    }

    @Override
    public int getCroppedImgixSize() {
        return cropped_imgix_size;
    }

    @Override
    public boolean isImageAnimated() {
        return false;
    }

    public boolean hasImgixUrl() {
        // True only for a non-null, non-empty cropped URL, the same value getImgixUrl returns.
        return !TextUtils.isEmpty(cropped_imgix_url);
    }
}
