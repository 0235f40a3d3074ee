/*
 * Signup result: whether a user was created, the User, and validation errors as text.
 */
package com.dorbevan.model;

public class SignupResponse extends APIResponseObject {
	private static final long serialVersionUID = -2838743364593942863L;
	public boolean user_created;
	
	public User user;
	public String validation_errors;
	
	public SignupResponse() {
		
	}
}
