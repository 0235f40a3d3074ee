/*
 * Wraps the notification preferences object returned by the API.
 */
package com.dorbevan.commons.model;

public class NotificationPreferencesResponse extends APIResponseObject {
	public NotificationPreferences notification_preferences;
}
