/*
 * User model that adds email, first and last name, and a hideFromLists flag.
 */
package com.dorbevan.commons.model.v3;

public class Friend extends UserBase {

	private static final long	serialVersionUID	= 4699651369750199293L;
	public String email;
	public String first_name;
	public String last_name;
	
	public boolean hideFromLists;
}
