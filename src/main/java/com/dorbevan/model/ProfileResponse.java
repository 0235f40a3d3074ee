/*
 * API response carrying a User and a Trunk, error type and partner error details, and a
 * user-created flag.
 */
package com.dorbevan.model;

public class ProfileResponse extends APIResponseObject {
	private static final long serialVersionUID = -5410648284180099301L;
	
	public User user;
	public Trunk trunk;
	
	public String type;

	public String error_type;
	public PartnerErrorData error_data;

	public boolean user_created;
	
	public ProfileResponse() {
		
	}
}
