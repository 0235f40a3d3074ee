/*
 * Carries the status, errors, notices and logged_in fields shared by reply types; the
 * package-private constructor copies all four from another instance.
 */
package com.dorbevan.commons.model;

public class APIResponseObject extends BaseModelObject {

	private static final long serialVersionUID = 5932305544122409098L;

	public String status;

	public String errors;

	public boolean logged_in;

	public String notices;

	APIResponseObject(APIResponseObject obj) {
		this.status = obj.status;
		this.errors = obj.errors;
		this.notices = obj.notices;
		this.logged_in = obj.logged_in;
	}

	public APIResponseObject() {
	}
}
