/*
 * Response wrapper that carries one Artist next to the shared response fields.
 */
package com.dorbevan.coms.model;

public class ArtistResponse extends APIResponseObject {
    private Artist artist;

    public Artist getArtist() {
        return artist;
    }
}
