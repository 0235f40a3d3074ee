/*
 * Holds the result of a signup: the user, whether the account was created, and any validation
 * errors.
 */
package com.dorbevan.commons.model;

public class SignupResponse extends APIResponseObject {

	private static final long serialVersionUID = -2838743364593942863L;
	public User user;
	public boolean user_created;
	public String validation_errors;
}
