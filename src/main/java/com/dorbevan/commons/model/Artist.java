/*
 * Artist data exposing one image URL through Imgix.UrlProvider; identity rests on id alone, so
 * equals and hashCode ignore name, counts and follow state.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.Imgix;

public class Artist extends BaseModelObject implements Imgix.UrlProvider {

    private int id;
    /**
     * A boxed Boolean, so it can be null as well as true or false; unboxing a null throws.
     */
    private Boolean followed_by_current_user;
    private int mixes_count;
    private String name;
    private String path;
    private String web_path;
    private String lastfm_bio;

    // imgix URL given by the server
    private String original_imgix_url;

    public int getId() {
        return id;
    }

    public int getMixesCount() {
        return mixes_count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getImgixUrl() {
        return original_imgix_url;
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
        // Only null counts as absent here, so an empty string returns true, unlike ArtistDetails,
        // which uses TextUtils.isEmpty.
        return original_imgix_url != null;
    }

    public Boolean isFollowedByCurrentUser() {
        return followed_by_current_user;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Artist && ((Artist) other).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
