/*
 * Holds one tag result with a term, display name, type, image URL, count and colour metadata; it
 * has no setters, so its fields are only filled from outside the class. It serves as a Filter
 * whose value is the term, as an image URL provider and as a Serializable. Equality and hashing
 * both go through toString(), which is the term, so two tags with the same term but different
 * names or types count as equal; ExplorePresenter relies on this when it removes a selected tag
 * from its filter list.
 */
package com.dorbevan.explore.model;

import android.text.TextUtils;

import com.dorbevan.commons.Imgix;

import java.io.Serializable;

public class AlgoliaTag implements Imgix.UrlProvider, Serializable, Filter {

    /**
     * Fixed so the serialized form keeps one version id; changing the fields without updating it
     * can break reading stored instances.
     */
    private static final long serialVersionUID = 7274785947976995842L;

    public static final String TAG_DEFAULT = "tags";
    /**
     * isArtist compares this against type, while TAG_SPONSORED below is compared against
     * result_type instead.
     */
    public static final String TAG_ARTIST = "artist_tags";
    public static final String TAG_SPONSORED = "sponsored";

    private String term;
    private String image_url;
    private MetaData metadata;
    private String name;
    private String type;
    private Boolean matching;
    private float count;
    private String result_type;

    public MetaData getMetadata() {
        return metadata;
    }

    public String getTerm() {
        return term;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public float getCount() {
        return count;
    }

    @Override
    public boolean hasImgixUrl() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one means no image URL.
        return !TextUtils.isEmpty(image_url);
    }

    public boolean isArtist() {
        return TAG_ARTIST.equals(type);
    }

    public boolean isSponsored() {
        return TAG_SPONSORED.equals(result_type);
    }

    /**
     * Artist tags show their name and all others their term; for example, type "artist_tags"
     * returns name, and type "tags" or null returns term.
     */
    public String getLabel() {
        if (isArtist()) return name;
        else return term;
    }

    @Override
    public String getImgixUrl() {
        return image_url;
    }

    @Override
    public String toString() {
        return getTerm();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof AlgoliaTag)) return false;

        AlgoliaTag tag = (AlgoliaTag) obj;

        // Compares terms without risking a null dereference: two null terms are equal because ==
        // on two nulls is true, and one null term against a non-null term is unequal.
        return (this.toString() != null && tag.toString() != null) ? this.toString().equals(tag.toString()) : (this.toString() == tag.toString());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the term, with 0 for a null term, so equal tags always share a
        // hash.
        return toString() != null ? toString().hashCode() : 0;
    }

    @Override
    public String getFilterValue() { return getTerm(); }

    @Override
    public int getCroppedImgixSize() {
        // Returns -1 and, below, false for every tag, whatever its URL.
        return -1;
    }

    @Override
    public boolean isImageAnimated() {
        return false;
    }


    /**
     * Two colours plus from and to strings, exposed only through getters.
     */
    public static class MetaData implements Serializable {

        private static final long serialVersionUID = -3199218316903413778L;

        private String color1;
        private String color2;
        private String from;
        private String to;

        public String getColor1() {
            return color1;
        }

        public String getColor2() {
            return color2;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

}
