/*
 * A reply wrapper carrying one Artist next to the inherited status fields.
 */
package com.dorbevan.commons.model;

public class ArtistResponse extends APIResponseObject {

    private Artist artist;

    public Artist getArtist() {
        return artist;
    }
}
