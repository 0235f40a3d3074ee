/*
 * Carries an artist's descriptive details (bio, location, links) and exposes its image URL through
 * Imgix.UrlProvider. The object has no equals or hashCode, so it is compared by identity.
 */
package com.dorbevan.coms.model;

import android.text.TextUtils;

import com.dorbevan.coms.Imgix;

public class ArtistDetails extends BaseModelObject implements Imgix.UrlProvider {
    private static final long serialVersionUID = -307107100833761558L;

    public String url;
    public String imgix_url;
    public String bio_url;
    public String bio_intro;
    public String name;
    public String location;
    public String years_active;
    public String official_url;
    public String twitter_username;

    @Override
    public String getImgixUrl() {
        return imgix_url;
    }

    @Override
    public int getCroppedImgixSize() {
        // Holds no cropped size field, so a fixed -1 is always returned.
        return -1;
    }

    @Override
    public boolean isImageAnimated() {
        return false;
    }

    public boolean hasImgixUrl() {
        // Returns true only when imgix_url is neither null nor empty.
        return !TextUtils.isEmpty(imgix_url);
    }
}
