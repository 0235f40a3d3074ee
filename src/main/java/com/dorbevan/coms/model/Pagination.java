package com.dorbevan.coms.model;

/**
 * Page position and totals for a paged list, plus a path for the next page.
 */
public class Pagination extends BaseModelObject{
	private static final long serialVersionUID = -3117712742067551116L;
	
	public int current_page;
	public int next_page;
	public int total_pages;
	public int total_entries;
	public String next_page_path;
}
