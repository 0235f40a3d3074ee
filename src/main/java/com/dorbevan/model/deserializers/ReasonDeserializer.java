/*
 * Parses a Reason in two steps. First the plain fields are read by a Gson that leaves out this
 * deserializer. Then, if the JSON has a template_objects object, a payload chosen by the template
 * string is added. The payload helpers look up one named member and deserialize it through the
 * calling Gson's context. A missing member or a parse error gives a null payload.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Reason;
import com.dorbevan.commons.model.User;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ReasonDeserializer extends AbsDeserializer implements JsonDeserializer<Reason> {

    public ReasonDeserializer(Context context){
        super(context);
    }

    @Override
    public Reason deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Reason reason = null;
        try {
            // Reason is excluded so the inner Gson does not call back into this deserializer.
            reason = DeserializerFactory.createGsonBuilder(getContext(), Reason.class)
                    .serializeNulls()
                    .create().fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            // The error is logged and reason stays null, so the payload step below is skipped and
            // null is returned.
            Timber.e("Failed to parse reason");
        }

        // The payload is added only when template_objects is a JSON object. If it is absent or has
        // another JSON type, reasonObject keeps whatever the inner parse set.
        if (reason != null && json instanceof JsonObject && ((JsonObject) json).get("template_objects") instanceof JsonObject) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonObject template_objects = jsonObject.getAsJsonObject("template_objects");

            reason.reasonObject = generateReasonObject(reason.template, template_objects, context);
        }

        return reason;
    }

    private Serializable generateReasonObject(String template, JsonObject template_objects, JsonDeserializationContext context){
        // Four templates map to a payload type: a liked Mix, a top DJ User, a genre tag list or a
        // followed Artist. Any other template, including the three listed below, gives null.
        switch (template){
            case "you_liked_this_mix":
                return generateLikedObject(template_objects, context);
            case "user_top_dj":
                return generateTopDJObject(template_objects, context);
            case "top_genres":
                return generateTopGenresObject(template_objects, context);
            case "artist_follows":
                return generateArtistObject(template_objects, context);
            case "sponsored":
            case "saved_to_listen_later":
            case "staff_picks":
                return null;
        }

        return null;
    }

    /**
     * Reads the "user" member. If it is absent, get returns null, Gson deserializes that to null,
     * and the method returns null.
     */
    private Serializable generateTopDJObject(JsonObject template_objects, JsonDeserializationContext context){
        try {
            JsonElement user = template_objects.get("user");
            User mUser = context.deserialize(user, User.class);
            if(null!=mUser){
                return mUser;
            }
        } catch (JsonParseException e){
            return null;
        }

        return null;
    }

    private Serializable generateTopGenresObject(JsonObject template_objects, JsonDeserializationContext context){
        try {
            JsonElement tagsList = template_objects.get("tags_list");
            Type tagsListType = new TypeToken<List<String>>() {}.getType();
            // The assignment relies on Gson building a List<String> type as an ArrayList.
            ArrayList<String> mTags = context.deserialize(tagsList, tagsListType);
            if(null!=mTags){
                return mTags;
            }
        } catch (JsonParseException e){
            return null;
        }

        return null;
    }

    /**
     * Returns the Mix under "mix", or null when it is absent or cannot be parsed.
     */
    private Serializable generateLikedObject(JsonObject template_objects, JsonDeserializationContext context){
        try {
            JsonElement mix = template_objects.get("mix");
            Mix mMix = context.deserialize(mix, Mix.class);
            if(null!=mMix){
                return mMix;
            }
        } catch (JsonParseException e){
            return null;
        }

        return null;
    }

    /**
     * Returns the Artist under "artist", or null when it is absent or cannot be parsed.
     */
    private Serializable generateArtistObject(JsonObject template_objects, JsonDeserializationContext context){
        try {
            JsonElement artist = template_objects.get("artist");
            Serializable mArtist = context.deserialize(artist, Artist.class);
            if(null!=mArtist){
                return mArtist;
            }
        } catch (JsonParseException e){
            return null;
        }
        return null;
    }

}
