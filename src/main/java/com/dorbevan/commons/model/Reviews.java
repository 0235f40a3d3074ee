/*
 * One page of mix comments plus its pagination.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class Reviews extends APIResponseObject {

	private static final long serialVersionUID = -746647279824852327L;

	public List<Review> reviews;
	public Pagination pagination;
}
