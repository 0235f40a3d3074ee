/*
 * Reports whether an alert dialog was dismissed negatively or positively.
 */
package com.dorbevan.ui.listeners;

public interface AlertDialogDismissListener {
	public void onNegative();
	public void onPositive();
	
}
