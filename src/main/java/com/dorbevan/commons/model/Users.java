/*
 * One page of users plus its pagination.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class Users extends APIResponseObject {

	private static final long serialVersionUID = -4481150101497802071L;

	public Pagination pagination;
	public List<User> users;
}
