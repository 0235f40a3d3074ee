/*
 * Returns the user profile and its trunk. On a partner account conflict it also carries error_type
 * and error_data.
 */
package com.dorbevan.commons.model;

public class ProfileResponse extends APIResponseObject {

	private static final long serialVersionUID = -5410648284180099301L;
	public User user;
	public Trunk trunk;

	public String type;
	public PartnerErrorData error_data;
	public boolean user_created;
	public String error_type;
}
