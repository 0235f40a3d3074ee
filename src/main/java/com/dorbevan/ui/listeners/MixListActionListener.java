/*
 * Mix list actions identified by position, plus clicks on a tag string.
 */
package com.dorbevan.ui.listeners;

public interface MixListActionListener {
	public void onMixSelectedAt(int pos);
	public void onMixWantsToPlayAt(int pos);
	public void onTagClicked( String tag );
}
