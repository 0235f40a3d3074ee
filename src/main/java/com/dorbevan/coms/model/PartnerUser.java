package com.dorbevan.coms.model;

/**
 * Partner account identity, held as a string id and a name.
 */
public class PartnerUser extends BaseModelObject{
	private static final long serialVersionUID = 5932305544192339098L;
	
	public String id;
	public String name;
	
}
