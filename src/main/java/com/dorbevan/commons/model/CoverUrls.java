/*
 * Cover image URLs for Imgix.UrlProvider: getImgixUrl, getCroppedImgixSize and isImageAnimated
 * return the cropped URL, its size and the animated flag, and hasImgixUrl is false when the
 * cropped URL is null or empty. Equality uses only max1024, original_imgix_url and sq56, and
 * hashCode combines the same three, so two objects that differ only in other fields are equal.
 */
package com.dorbevan.commons.model;

import android.text.TextUtils;

import com.dorbevan.commons.Imgix;

public class CoverUrls extends BaseModelObject implements Imgix.UrlProvider {

    private static final long serialVersionUID = -7355636477689014650L;

    @Deprecated
    public String max1024;
    @Deprecated
    public String max200;
    @Deprecated
    public String sq250;
    @Deprecated
    public String sq100;
    @Deprecated
    public String sq56;
    @Deprecated
    public String sq500;

    public String original_imgix_url;
    public String cropped_imgix_url;
    public boolean animated;

    public int cropped_imgix_size;

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof CoverUrls))
            return false;
        if (this == that)
            return true;

        CoverUrls thatCoverUrls = (CoverUrls) that;

        // Each field compares null-safely, so both null counts as a match.
        return (max1024 == null ? thatCoverUrls.max1024 == null : max1024.equals(thatCoverUrls.max1024)) &&
                (original_imgix_url == null ? thatCoverUrls.original_imgix_url == null : original_imgix_url.equals(thatCoverUrls.original_imgix_url)) &&
                (sq56 == null ? thatCoverUrls.sq56 == null : sq56.equals(thatCoverUrls.sq56));
    }

    @Override
    public int hashCode() {
        int result;
        // Folds the same three fields as equals, each null as 0, multiplying by 31 at every step:
        // hashes a, b, c give (31·a + b)·31 + c.
        result = sq56 != null ? sq56.hashCode() : 0;
        result = 31 * result + (max1024 != null ? max1024.hashCode() : 0);
        result = 31 * result + (original_imgix_url != null ? original_imgix_url.hashCode() : 0);
        return result;
    }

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
        return this.animated;
    }

    @Override
    public boolean hasImgixUrl() {
        return !TextUtils.isEmpty(this.cropped_imgix_url);
    }
}
