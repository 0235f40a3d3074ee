/*
 * Gson deserializer for Content that parses each element with a separate Gson built from the
 * shared deserializer set. Any element that fails to parse yields null, and the surrounding parse
 * goes on.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

import com.dorbevan.commons.model.Content;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import timber.log.Timber;

public class CardContentDeserializer extends AbsDeserializer implements JsonDeserializer<Content> {

    public CardContentDeserializer(Context context){
        super(context);
    }

    @Override
    public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Content content = null;
        try {
            // Content is excluded from the inner builder so the inner parse uses Gson's default
            // handling instead of calling this deserializer again.
            content = DeserializerFactory.createGsonBuilder(getContext(), Content.class)
                    .serializeNulls()
                    .create().fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            // The error is logged and null is returned, so one bad card does not fail the whole
            // response.
            Timber.e("Failed to parse card content - we may be receiving something other than a mix now");
        }

        return content;
    }
}
