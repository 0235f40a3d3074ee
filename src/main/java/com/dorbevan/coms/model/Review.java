package com.dorbevan.coms.model;

/**
 * A comment on a mix, with ids for itself, its mix and its parent, plain and HTML bodies, creation
 * date and author.
 */
public class Review extends APIResponseObject {
	private static final long serialVersionUID = 7686801847697934966L;

	public int id;
	public int mix_id;
	public int parent_id;
	public String body;
	public String body_html;
	public FancyDate created_at;
	public User user;
}
