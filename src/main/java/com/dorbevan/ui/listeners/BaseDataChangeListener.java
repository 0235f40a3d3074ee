/*
 * Base data listener that adds a failure callback carrying a status code and a message.
 */
package com.dorbevan.ui.listeners;

public interface BaseDataChangeListener extends BaseListener
{
	public void onDataFetchFailed( int status_code, String status_message );

}
