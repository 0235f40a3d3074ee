package com.dorbevan.coms.model;

/**
 * Error details for a partner account conflict: the partner, the existing and new partner users,
 * and a User tied to the new one.
 */
public class PartnerErrorData extends BaseModelObject{
	private static final long serialVersionUID = 5935725544122409098L;
	
	public String partner;
	public PartnerUser existing_partner_user;
	public PartnerUser new_partner_user;
	public User new_partner_user_user;
}
