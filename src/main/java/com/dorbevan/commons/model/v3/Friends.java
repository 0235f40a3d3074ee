/*
 * One suggestion entry, holding the suggested Friend, a user id and an annotation string.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

public class Friends extends BaseModelObject {

	public Friend suggested_user;
	
	public int user_id;
	public String annotation;
	
	private static final long serialVersionUID = -3553271096873873372L;

}
