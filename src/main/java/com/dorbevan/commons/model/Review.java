/*
 * Holds one comment on a mix, with its author, its text in plain and HTML form, and its parent id.
 */
package com.dorbevan.commons.model;

public class Review extends APIResponseObject {

	private static final long serialVersionUID = 7686801847697934966L;

	public int id;
	public String body;
	public String body_html;
	public FancyDate created_at;
	public int parent_id;
	public User user;
	public int mix_id;
}
