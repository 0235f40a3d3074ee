/*
 * A review tied to a mix and an optional parent review, with author, raw and HTML body, and
 * creation date.
 */
package com.dorbevan.model;

public class Review extends APIResponseObject {

	public int id;
	public int mix_id;
	public int parent_id;
	
	private static final long serialVersionUID = 7686801847697934966L;
	
	public User user;
	
	public String body_html;
	public String body;
	
	public FancyDate created_at;
	
}
