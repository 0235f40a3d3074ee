/*
 * API response listing friend suggestions together with a status object and a partner string.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.APIResponseObject;

import java.util.List;

public class GetFriendsResponse extends APIResponseObject {
    private static final long serialVersionUID = -1774138068211730448L;

    public List<Friends> suggested_friends;
	public GetFriendsState state;
	public String partner;
}
