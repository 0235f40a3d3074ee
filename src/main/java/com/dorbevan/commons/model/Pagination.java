/*
 * Holds page counts and positions returned with a list response. Every field may be null.
 */
package com.dorbevan.commons.model;

public class Pagination extends BaseModelObject {

	private static final long serialVersionUID = -3117712742067551116L;

	public Integer total_entries;
	public Integer current_page;
	public Integer next_page;
	public Integer total_pages;
	public Integer per_page;
	/**
	 * PaginatedAutocompleteResponse uses a non-null value here to mean another page exists.
	 */
	public String next_page_path;
}
