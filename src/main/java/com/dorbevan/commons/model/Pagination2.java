/*
 * Read-only paging data exposed through getters, since the class has no setters or constructor
 * arguments. It also derives the offset of the first item on the current page.
 */
package com.dorbevan.commons.model;

import java.io.Serializable;

/**
 * /tracks/get® pagination, which is different from the
 * other pagination objects…
 */
public class Pagination2 implements Serializable{

	private static final long serialVersionUID = 7755537498800685963L;

	private Integer current_page;
	private Integer per_page;
	private Integer previous_page;
	private Integer next_page;
	private Integer total_pages;
	
	public Integer getCurrentPage() {
		return current_page;
	}
	
	public Integer getPerPage() {
		return per_page;
	}
	
	public Integer getPreviousPage() {
		return previous_page;
	}
	
	public Integer getNextPage() {
		return next_page;
	}

	public Integer getTotalPages() {
		return total_pages;
	}
	
	/**
	 * Counts the items before this page. For example, previous_page 2 and per_page 25 gives 50. On
	 * the first page previous_page is null, so the result is 0; the same happens when per_page is
	 * missing.
	 */
	public int getCurrentPageOffset() {
		if (previous_page != null && per_page != null) {
			return previous_page * per_page;
		} else {
			return 0;
		}
	}
}
