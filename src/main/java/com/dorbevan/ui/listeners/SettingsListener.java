/*
 * Told when settings change, with whether a user is logged in.
 */
package com.dorbevan.ui.listeners;

public interface SettingsListener
{
	public void onSettingsChanged( boolean userLoggedIn );
}
