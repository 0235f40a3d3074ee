/*
 * Data listener that is also told when an action finds no connection.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.core.Actions;

public interface FriendsListener extends DataChangeListener {

	void onNotConnected( Actions action );

}
