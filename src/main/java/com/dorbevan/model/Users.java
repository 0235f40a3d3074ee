/*
 * A page of users, together with the Pagination that describes it.
 */
package com.dorbevan.model;

import java.util.List;

public class Users extends APIResponseObject {

	private static final long serialVersionUID = -4481150101497802071L;

	public Pagination pagination;
	
	public List<User> users; 
	
	public Users() {
		
	}
}
