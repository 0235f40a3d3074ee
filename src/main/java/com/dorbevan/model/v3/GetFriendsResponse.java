/*
 * API response for friend suggestions: a partner string, the list of Friends entries and a
 * GetFriendsState holding status values.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.APIResponseObject;

import java.util.List;

public class GetFriendsResponse extends APIResponseObject {

    private static final long serialVersionUID = -1774138068211730448L;

    public String partner;
    public List<Friends> suggested_friends;
    public GetFriendsState state;

}
