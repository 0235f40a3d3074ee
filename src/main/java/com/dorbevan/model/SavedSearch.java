/*
 * Pairs a search term with an int type. The SEARCH_TYPE constants define the values 1 to 4, but
 * the constructor accepts any int.
 */
package com.dorbevan.model;

public class SavedSearch {
	
	public static final int SEARCH_TYPE_ALL = 4;
	public static final int SEARCH_TYPE_DESCRIPTION = 3;
	public static final int SEARCH_TYPE_ARTIST = 2;
	public static final int SEARCH_TYPE_TAG = 1;

	public int type;
	public String term;
	
	public SavedSearch(int type, String term) {
		this.type = type;
		this.term = term;
	}

}
