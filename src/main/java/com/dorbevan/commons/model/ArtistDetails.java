/*
 * Descriptive artist fields plus one image URL exposed through Imgix.UrlProvider; the provider
 * methods report a fixed -1 cropped size, no animation, and an image only when imgix_url is
 * non-empty.
 */
package com.dorbevan.commons.model;

import android.text.TextUtils;

import com.dorbevan.commons.Imgix;

/**
 * Artist details; unlike {@link Artist}, this one has a bio.
 *
 */
public class ArtistDetails extends BaseModelObject implements Imgix.UrlProvider {

    private static final long serialVersionUID = -307107100833761558L;

    public String name;

    public String url;

    public String years_active;

    public String location;

    public String bio_intro;

    public String bio_url;

    public String official_url;

    public String twitter_username;

    public String imgix_url;

    @Override
    public String getImgixUrl() {
        return this.imgix_url;
    }

    @Override
    public int getCroppedImgixSize() {
        return -1;
    }

    @Override
    public boolean isImageAnimated() {
        return false;
    }

    @Override
    public boolean hasImgixUrl() {
        // TextUtils.isEmpty treats both null and "" as missing, so either yields false.
        return !TextUtils.isEmpty(this.imgix_url);
    }
}
