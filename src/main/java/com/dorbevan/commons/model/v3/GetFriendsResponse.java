/*
 * Response model for a friends lookup, with a state object, a partner string and a list of
 * suggestion entries.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.APIResponseObject;

import java.util.List;

public class GetFriendsResponse extends APIResponseObject {

	private static final long	serialVersionUID	= -1774138068211730448L;
	
	public GetFriendsState state;
	public String partner;
	public List<Friends> suggested_friends;
}
