/*
 * Reports a collection click with its type and name strings.
 */
package com.dorbevan.ui.listeners;

public interface CollectionListActionListener {
	void onCollectionClicked(String collectionType, String collectionName);
}
