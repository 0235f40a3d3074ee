/*
 * Extends autocomplete results with paging data and the query that produced them.
 */
package com.dorbevan.commons.model;

public class PaginatedAutocompleteResponse extends AutocompleteResponse {

	private Pagination pagination;
	private String query;
	
	public Pagination getPagination() {
		return pagination;
	}

	public boolean hasPagination() {
		return pagination != null;
	}

	/**
	 * False both when pagination is missing and when it has no next_page_path, so callers need no
	 * separate null check.
	 */
	public boolean hasNextPage() {
		return hasPagination() && pagination.next_page_path != null;
	}
	public String getQuery() {
		return query;
	}

}
