/*
 * Signals that the active mix changed, giving its id and name.
 */
package com.dorbevan.ui.listeners;

public interface ActiveMixChangeListener {
	public void onActiveMixChanged(int mix_id, String mix_name);
}
