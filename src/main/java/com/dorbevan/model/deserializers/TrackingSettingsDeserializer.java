/*
 * Builds TrackingSettings by hand from a JSON object. It reads the two enabled flags directly and
 * then reads the user attributes from the same object.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

import com.dorbevan.commons.model.TrackingSettings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TrackingSettingsDeserializer extends AbsDeserializer implements JsonDeserializer<TrackingSettings> {

    public TrackingSettingsDeserializer(Context context){
        super(context);
    }

    @Override
    public TrackingSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        TrackingSettings trackingSettings = new TrackingSettings();
        // Each flag is read straight from its member with no default.
        trackingSettings.flurry_enabled = jsonObject.get("flurry_enabled").getAsBoolean();
        trackingSettings.kahuna_enabled = jsonObject.get("kahuna_enabled").getAsBoolean();
        try {
            // The whole settings object, flags included, is read again as a map of string keys to
            // string values for the attributes.
            trackingSettings.kahuna_attributes = context.deserialize(jsonObject, new TypeToken<Map<String, String>>() {
            }.getType());
        }catch (JsonSyntaxException e){}

        return trackingSettings;
    }
}
