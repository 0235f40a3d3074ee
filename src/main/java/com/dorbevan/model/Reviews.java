/*
 * One page of Review entries, together with the Pagination describing that page.
 */
package com.dorbevan.model;

import java.util.List;

public class Reviews extends APIResponseObject {
	private static final long serialVersionUID = -746647279824852327L;
	
	public List<Review> reviews;
	public Pagination pagination;
}
