/*
 * Turns a JSON date string into a FancyDate holding both the raw string and a relative time text,
 * using the application Context.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

import com.dorbevan.commons.model.FancyDate;
import com.dorbevan.util.DateUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class FancyDateDeserializer extends AbsDeserializer implements JsonDeserializer<FancyDate> {

    public FancyDateDeserializer(Context context){
        super(context);
    }

    @Override
    public FancyDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        FancyDate createdAt = new FancyDate();
        createdAt.rawDate = json.getAsString();
        // The relative text is computed against the clock at parse time, so it is not updated
        // later as time passes.
        Date currentDate = new Date();
        createdAt.timeAgo = DateUtil.timeAgo(createdAt.rawDate, currentDate, getContext());

        return createdAt;
    }
}
