/*
 * Status strings returned with friend suggestions: an overall status and a contacts status.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

public class GetFriendsState extends BaseModelObject {
	private static final long serialVersionUID = 1148985438042531254L;
	public String status;
	public String contacts_status;
}
