/*
 * Profile or login response that carries the user and a Trunk, plus error type and partner
 * conflict data for failures.
 */
package com.dorbevan.coms.model;

public class ProfileResponse extends APIResponseObject {
	private static final long serialVersionUID = -5410648284180099301L;
	public String type;
	public String error_type;
	public boolean user_created;
	public PartnerErrorData error_data;
	public User user;
	public Trunk trunk;
}
