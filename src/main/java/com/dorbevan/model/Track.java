/*
 * Track metadata together with its stream URL and source; a track's identity rests on its id
 * alone.
 */
package com.dorbevan.model;

public class Track extends BaseModelObject {

	private static final long serialVersionUID = 9103908275372507068L;
	
	public int id;
	public String name;
	public String performer;
	public String release_name;
	public String year;
	public int duration;
	public String url;
	public String buy_link;
	public String you_tube_id;
	public boolean faved_by_current_user;
	public String track_file_stream_url;
	public String stream_source;
	public String uid;
	public ArtistDetails artist_details;
	
	@Override
	public int hashCode() {
		// Equality and hashing both use only id, so two Track objects with the same id but
		// different metadata are interchangeable in sets and maps.
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Track) {
			Track t = (Track)o;
			return id == t.id;
		} else {
			return false;
		}
	}
}
