/*
 * API response model with a type string, two status flags and a User.
 */
package com.dorbevan.model;

public class UserResponse extends APIResponseObject {

	private static final long serialVersionUID = -5410646534180099301L;
	
	public String type;
	public boolean already_logged_in;
	public boolean user_created;
	public User user;

}
