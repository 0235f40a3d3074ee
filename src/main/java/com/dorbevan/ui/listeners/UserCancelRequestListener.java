/*
 * Single callback for when the user cancels a request.
 */
package com.dorbevan.ui.listeners;

public interface UserCancelRequestListener
{
	public void onUserCancel();
}
