/*
 * Holds two status strings, a general status and a contacts status.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

public class GetFriendsState extends BaseModelObject {

	private static final long	serialVersionUID	= 1148985438042531254L;

	public String status;
	public String contacts_status;
}
