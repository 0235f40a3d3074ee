/*
 * Reports which position in a dialog's item list was clicked.
 */
package com.dorbevan.ui.interfaces;

public interface DialogItemCallback {
	public void onItemClicked(int position);
}
