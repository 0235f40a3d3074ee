/*
 * Holds cover image URLs at several sizes plus an animated flag, with equality and hashing limited
 * to a subset of those URLs.
 */
package com.dorbevan.model;

public class CoverUrls extends BaseModelObject {
	private static final long serialVersionUID = -7355636477689014650L;

	public String max200;
	
	public String sq56;
	public String sq100;
	public String sq250;
	public String sq500;

	public String max1024;
	
	public String original_imgix_url;
	
	public boolean animated;
	
	public CoverUrls() {
		
	}

    @Override
    public boolean equals(Object o) {
        if (o  != null && (o instanceof CoverUrls)) {
            if (this == o) return true;
            CoverUrls c = (CoverUrls)o;
            // Each URL compares null-safely: two nulls match, while null against a value does not.
            // max200, sq100, sq250, sq500 and animated are ignored, so covers differing only in
            // those are equal.
            return (max1024 != null ? max1024.equals(c.max1024) : c.max1024 == null) &&
                    (original_imgix_url != null ? original_imgix_url.equals(c.original_imgix_url) : c.original_imgix_url == null) &&
                    (sq56 != null ? sq56.equals(c.sq56) : c.sq56 == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, with null counting as 0, so equal covers
        // give equal hashes.
        int result = sq56 != null ? sq56.hashCode() : 0;
        result = (31 * result) + (max1024 != null ? max1024.hashCode() : 0);
        result = (31 * result) + (original_imgix_url != null ? original_imgix_url.hashCode() : 0);
        return result;
    }
}
