/*
 * Identifies an account on a partner service by its string id and name.
 */
package com.dorbevan.commons.model;

public class PartnerUser extends BaseModelObject {

	private static final long serialVersionUID = 5932305544192339098L;

	public String id;
	public String name;
}
