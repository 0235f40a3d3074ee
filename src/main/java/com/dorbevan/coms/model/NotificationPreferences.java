package com.dorbevan.coms.model;

/**
 * Holds four push-notification flags, plus matching key strings in the bracketed user[...] form.
 */
public class NotificationPreferences extends BaseModelObject {
    private static final long serialVersionUID = 4970564416052055888L;

    /**
     * Each key's bracketed name matches one boolean field below: likes to push_like_notifications,
     * comments to push_review_notifications, followers to push_follower_notifications, mentions to
     * push_mention_notification.
     */
    public static final String LIKES_KEY = "user[push_like_notifications]";
    public static final String COMMENTS_KEY = "user[push_review_notifications]";
    public static final String FOLLOWERS_KEY = "user[push_follower_notifications]";
    /**
     * This key and its field use singular "notification", unlike the other three.
     */
    public static final String MENTIONS_KEY = "user[push_mention_notification]";

    public boolean push_follower_notifications;
    public boolean push_like_notifications;
    public boolean push_review_notifications;
    public boolean push_mention_notification;
}
