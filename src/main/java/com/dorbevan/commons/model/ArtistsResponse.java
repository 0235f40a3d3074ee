/*
 * A reply wrapper holding a list of Artist alongside the inherited status fields.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class ArtistsResponse extends APIResponseObject {

    private List<Artist> artists;

    public List<Artist> getArtists() {
        return artists;
    }
}
