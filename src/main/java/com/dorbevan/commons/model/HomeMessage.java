package com.dorbevan.commons.model;

/**
 * Home Message
 *
 * Each message has a unique identifier, a type, a title, a message text
 * and an optional call to action.
 *
 */
public class HomeMessage extends BaseModelObject {

    public static final String INTRODUCTION_SEED_INVEST_MESSAGE = "introduction_seed_invest_message";

    public static final String EMPTY_WITHOUT_ARTIST_FOLLOWS = "empty_without_artist_follows";

    public static final String EMPTY_WITH_ARTIST_FOLLOWS = "empty_with_artist_follows";

    /**
     * Message types: generic messages or home_feed messages.
     */
    public static final String MESSAGE_TYPE_GENERIC = "generic";
    public static final String MESSAGE_TYPE_HOME_FEED = "home_feed";

    private String identifier;

    private String message_type;

    private String title;

    private String message;

    private CallToAction call_to_action;

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the title to be displayed by this home message
     */
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The match is exact and case-sensitive, so a null or unknown message_type makes both checks
     * false.
     */
    public boolean isHomeFeedMessage() {
        return MESSAGE_TYPE_HOME_FEED.equals(message_type);
    }

    public boolean isGenericMessage() {
        return MESSAGE_TYPE_GENERIC.equals(message_type);
    }

    public CallToAction getCallToAction() {
        return call_to_action;
    }

    /**
     * Builds a generic sample message with a sample call to action.
     */
    public static HomeMessage getTestDefault() {
        HomeMessage msg = new HomeMessage();
        msg.identifier = "test_home_message1";
        msg.title = "Test home message";
        msg.message = "This is a test of the home feed messaging system. This is only a test.";
        msg.call_to_action = CallToAction.getTestDefault();
        msg.message_type = MESSAGE_TYPE_GENERIC;

        return msg;
    }

    /**
     * Always returns null, so callers must handle having no default message.
     */
    public static HomeMessage getProductionDefault() {
        return null;
    }
}
