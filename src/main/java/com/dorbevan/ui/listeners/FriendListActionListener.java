/*
 * Friend list actions: clicking a single Friend, or following or dismissing, which take a Friends
 * value.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.v3.Friend;
import com.dorbevan.commons.model.v3.Friends;

public interface FriendListActionListener {
	public void onFriendClick(Friend f);
	public void onFriendFollow(Friends friends);
	public void onFriendDismiss(Friends friends);
}
