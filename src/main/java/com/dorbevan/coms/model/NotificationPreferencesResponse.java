package com.dorbevan.coms.model;

/**
 * Response wrapper that carries the notification preferences.
 */
public class NotificationPreferencesResponse extends APIResponseObject {
    public NotificationPreferences notification_preferences;
}
