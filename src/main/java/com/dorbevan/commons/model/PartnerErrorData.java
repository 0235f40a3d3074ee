/*
 * Describes a conflict between an existing and a new partner account, including the app user tied
 * to the new one.
 */
package com.dorbevan.commons.model;

public class PartnerErrorData extends BaseModelObject {

	private static final long serialVersionUID = 5935725544122409098L;

	public String partner;
	public PartnerUser existing_partner_user;
	public PartnerUser new_partner_user;
	public User new_partner_user_user;
}
