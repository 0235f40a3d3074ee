package com.dorbevan.model.deserializers;

import com.dorbevan.model.StringOrArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

// Class to support JSON values that may return Strings or Arrays

public class StringOrArrayDeserializer implements JsonDeserializer<StringOrArray> {

    @Override
    public StringOrArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // An array is read as a string list and copied into an array of matching size; otherwise
        // the element supplies the single string.
        if (json.isJsonArray()) {
            // it's an array
            List<String> list = context.deserialize(json, new TypeToken<List<String>>() {
            }.getType());
            return new StringOrArray(list.toArray(new String[list.size()]));
        } else {
            // it's a string
            return new StringOrArray(json.getAsString());
        }
    }

}
