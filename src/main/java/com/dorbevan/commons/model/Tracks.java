/*
 * One page of tracks plus its pagination.
 */
package com.dorbevan.commons.model;

import java.util.ArrayList;
import java.util.List;

public class Tracks extends APIResponseObject {

	private static final long serialVersionUID = 5732909081139445254L;

	/**
	 * Starts as an empty mutable list instead of null.
	 */
	public List<Track> tracks = new ArrayList<>();
	public Pagination pagination;
}
