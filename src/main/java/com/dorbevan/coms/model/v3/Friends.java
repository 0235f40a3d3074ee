/*
 * One friend suggestion: the suggested Friend, an annotation string and a user id.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

public class Friends extends BaseModelObject {
	private static final long serialVersionUID = -3553271096873873372L;
	public String annotation;
	public Friend suggested_user;
	public int user_id;
}
