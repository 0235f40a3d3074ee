/*
 * Holds a cover image's URLs. The deprecated fixed-size fields sit next to the imgix fields, and
 * the cropped imgix URL, its size and the animation flag are returned through Imgix.UrlProvider.
 * equals and hashCode look only at max1024, original_imgix_url and sq56, so covers that differ
 * only in other fields compare equal.
 */
package com.dorbevan.coms.model;

import android.text.TextUtils;

import com.dorbevan.coms.Imgix;

public class CoverUrls extends BaseModelObject implements Imgix.UrlProvider {
    private static final long serialVersionUID = -7355636477689014650L;

    @Deprecated
    public String max200;
    @Deprecated
    public String sq100;
    @Deprecated
    public String sq56;
    @Deprecated
    public String max1024;
    @Deprecated
    public String sq250;
    @Deprecated
    public String sq500;
    public String original_imgix_url;
    public String cropped_imgix_url;
    public int cropped_imgix_size;
    public boolean animated;

    @Override
    public boolean equals(Object o) {
        // instanceof is already false for null, so the null test adds nothing. Subclass instances
        // pass this check as well.
        if (o == null || !(o instanceof CoverUrls)) return false;
        if (this == o) return true;

        CoverUrls coverUrls = (CoverUrls) o;

        // Each clause is a null-aware equality test on one field, negated twice. For example, both
        // max1024 null and both sq56 equal, but original_imgix_url different, gives false.
        return !(max1024 != null ? !max1024.equals(coverUrls.max1024) : coverUrls.max1024 != null)
                && !(original_imgix_url != null ? !original_imgix_url.equals(coverUrls.original_imgix_url) : coverUrls.original_imgix_url != null)
                && !(sq56 != null ? !sq56.equals(coverUrls.sq56) : coverUrls.sq56 != null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike; the order of fields
        // in the hash differs from the order in equals but does not change the result's
        // consistency.
        int result = sq56 != null ? sq56.hashCode() : 0;
        result = 31 * result + (max1024 != null ? max1024.hashCode() : 0);
        result = 31 * result + (original_imgix_url != null ? original_imgix_url.hashCode() : 0);
        return result;
    }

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
        // Reports the animated flag as stored; the other URL providers here return false.
        return animated;
    }

    public boolean hasImgixUrl() {
        // True only for a non-null, non-empty cropped URL.
        return !TextUtils.isEmpty(cropped_imgix_url);
    }
}
