/*
 * Paged list of tracks; the tracks list starts out empty rather than null.
 */
package com.dorbevan.model;

import java.util.ArrayList;
import java.util.List;

public class Tracks extends APIResponseObject {
	private static final long serialVersionUID = 5732909081139445254L;

	public Pagination pagination;
	
	public List<Track> tracks = new ArrayList<Track>();
	
}
