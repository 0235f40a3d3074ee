/*
 * User list actions: dismissing a user together with its ListItem, clicking a user, or finding
 * nobody logged in.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.User;
import com.dorbevan.ui.interfaces.ListItem;

public interface UserListActionListener {
	public void onUserDismiss(User u, ListItem i);
	public void onUserNotLogged();
	public void onUserClick(User u);
}
