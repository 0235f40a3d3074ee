/*
 * Friend suggestion entry: a user id, an annotation string and the suggested Friend.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;

public class Friends extends BaseModelObject {

    private static final long serialVersionUID = -3553271096873873372L;

    public int user_id;
    public String annotation;
    public Friend suggested_user;
	
}
