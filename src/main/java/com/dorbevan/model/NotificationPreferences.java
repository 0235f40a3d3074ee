/*
 * Holds a user's notification toggles, plus the bracketed form keys used to send each setting back
 * to the server.
 */
package com.dorbevan.model;

public class NotificationPreferences extends BaseModelObject {

	private static final long serialVersionUID = 4970564416052055888L;
	
	public static final String MENTIONS_KEY = "user[mention_notifications]";
	public static final String FOLLOWERS_KEY = "user[push_follower_notifications]";
	public static final String LIKES_KEY = "user[push_like_notifications]";
	public static final String COMMENTS_KEY = "user[push_review_notifications]";

	/**
	 * Unlike the other three preferences this one is an int, not a boolean, so it must be sent and
	 * read as a number.
	 */
	public int mention_notifications;
	public boolean push_follower_notifications;
	public boolean push_like_notifications;
	public boolean push_review_notifications;
	
	public NotificationPreferences() {
		
	}
}
