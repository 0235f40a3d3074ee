/*
 * Turns feed activity types into past-tense verbs and builds story text from app string resources.
 * A lazily created single instance holds the application context, so a passed-in activity is not
 * retained. getMixFeedStoryText picks the first usable activity in a story, records its actor's
 * login, id and web path with the profile controller, then formats the actor login and a
 * lowercased verb into the mix story template. getProfileActivityVerb applies the same
 * type-to-verb mapping without lowercasing and returns "" for a null type.
 */
package com.dorbevan.util;

import android.content.Context;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.v3.FeedActivity;
import com.dorbevan.commons.model.v3.FeedStory;

import java.util.Locale;

/**
 * Encapsulates logic regarding story text
 */
public class StoryFactory {

    /**
     * Matched exactly and case-sensitively against activity_type; "favorite" and "publish" are
     * compared as inline literals.
     */
    private static final String LIKE = "like";
    private static final String SYMBOL_AT = "@";
    private static final String LETTER_D = "d";
    private static final String LETTER_E = "e";

    private static StoryFactory sInstance;
    private final DorbevanApp mApp;

    private StoryFactory(Context context) {
        // The application context is cast to DorbevanApp, so any other application class fails
        // here with a ClassCastException.
        mApp = (DorbevanApp) context.getApplicationContext();
    }

    public static StoryFactory getInstance(Context context) {
        // Created on first call; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new StoryFactory(context);
        }
        return sInstance;
    }

    /**
     * Builds text for only the first activity whose actor has a login and whose type is set,
     * because the loop breaks after it. A null or empty list, or no qualifying activity, gives "".
     */
    public String getMixFeedStoryText(FeedStory feedStory) {
        if (feedStory != null && feedStory.activities != null
                && feedStory.activities.size() != 0) {
            StringBuilder storyTextbuilder = new StringBuilder();
            for (int i = 0; i < feedStory.activities.size(); i++) {
                FeedActivity activity = feedStory.activities.get(i);
                // Activities missing an actor, login or type are skipped rather than ending the
                // loop.
                if (activity != null && activity.actor != null
                        && activity.actor.login != null && activity.activity_type != null) {
                    String activityType;
                    if (activity.activity_type.equals(LIKE)) {
                        activityType = mApp.getResources()
                                .getString(R.string.liked_verb)
                                .toLowerCase(Locale.getDefault());
                    } else if (activity.activity_type.equals("favorite")) {
                        activityType = mApp.getResources()
                                .getString(R.string.favorited)
                                .toLowerCase(Locale.getDefault());
                    } else if (activity.activity_type.equals("publish")) {
                        activityType = mApp.getResources()
                                .getString(R.string.published)
                                .toLowerCase(Locale.getDefault());
                    } else {
                        // editing the verb to past tense
                        if (activity.activity_type.endsWith(LETTER_E)) {
                            activityType = activity.activity_type + LETTER_D;
                        } else {
                            activityType = activity.activity_type + "ed";
                        }
                    }

                    // Runs before the text is built and only for the chosen actor, so no other
                    // actor in the story is recorded.
                    mApp.getProfileController().updateLoginToIdMap(
                            activity.actor.login,
                            activity.actor.id,
                            activity.actor.web_path
                    );

                    // The template gets two arguments, the login uppercased and wrapped in @ (e.g.
                    // "user1" becomes "@USER1@") and the verb.
                    storyTextbuilder.append(
                            String.format(
                                    mApp.getResources()
                                            .getString(R.string.feed_story_mix),
                                    SYMBOL_AT +
                                            activity.actor.login
                                                    .toUpperCase(Locale.getDefault())
                                            + SYMBOL_AT,
                                    activityType
                            )
                    );
                    break;
                }
            }
            // Stays empty when no activity qualified, giving "".
            return storyTextbuilder.toString();
        }
        return "";
    }

    public String getProfileActivityVerb(String activityType) {
        String activityVerb;
        if (activityType == null) {
            return "";
        }
        // Unlike the mix story text, resource verbs here keep their original case.
        if (activityType.equals(LIKE)) {
            activityVerb = mApp.getResources().getString(R.string.liked_verb);
        } else if (activityType.equals("favorite")) {
            activityVerb = mApp.getResources().getString(R.string.favorited);
        } else if (activityType.equals("publish")) {
            activityVerb = mApp.getResources().getString(R.string.published);
        } else {
            // editing the verb to past tense
            if (activityType.endsWith(LETTER_E)) {
                activityVerb = activityType + LETTER_D;
            } else {
                activityVerb = activityType + "ed";
            }
        }
        return activityVerb != null ? activityVerb : activityType;
    }
}
