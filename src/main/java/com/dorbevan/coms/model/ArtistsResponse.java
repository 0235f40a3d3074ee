/*
 * Response wrapper that carries a list of artists next to the shared response fields.
 */
package com.dorbevan.coms.model;

import java.util.List;

public class ArtistsResponse extends APIResponseObject {
	private List<Artist> artists;
	
	public List<Artist> getArtists() {
		return artists;
	}
}
