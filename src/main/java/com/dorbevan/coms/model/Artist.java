/*
 * Describes an artist whose identity is its numeric id, and supplies its original image URL to the
 * Imgix.UrlProvider contract. equals and hashCode both use only id, so two Artist objects with the
 * same id count as the same key in sets and maps even if their other fields differ.
 */
package com.dorbevan.coms.model;

import com.dorbevan.coms.Imgix;

public class Artist extends BaseModelObject implements Imgix.UrlProvider {
	private Boolean followed_by_current_user;
	private int id;
	private String lastfm_bio;
	private int mixes_count;
	private String name;
	private String original_imgix_url;
	private String path;
	private String web_path;
	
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
	
	/**
	 * Returns the boxed field, so callers can get null when the value was never set; unboxing it
	 * into a boolean would then throw.
	 */
	public Boolean isFollowedByCurrentUser() {
		return followed_by_current_user;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Artist) {
			Artist artist = (Artist) o;
			return artist.id == id;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// Uses id directly, which matches equals: equal artists always have equal ids.
		return id;
	}

	@Override
	public String getImgixUrl() {
		return original_imgix_url;
	}

    @Override
    public int getCroppedImgixSize() {
        // No cropped size is held for an artist, so a fixed -1 is returned.
        return -1;
    }

    @Override
    public boolean isImageAnimated() {
        return false;
    }

	public boolean hasImgixUrl() {
		// Checks only for null, so an empty string counts as a URL here, unlike the
		// TextUtils.isEmpty checks in the other URL providers.
		return original_imgix_url != null;
	}
}
