/*
 * Gson deserializer that turns a JSON string into a FancyDate. It keeps the raw text and computes
 * its relative "time ago" form against the current moment.
 */
package com.dorbevan.model;

import com.dorbevan.DorbevanApp;
import com.dorbevan.util.TimeAgo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class FancyDateDeserializer implements JsonDeserializer<FancyDate> {

	@Override
	public FancyDate deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		FancyDate fancyDate = new FancyDate();
		fancyDate.rawDate = json.getAsString();
		// The relative text is fixed at parse time and is not recomputed later.
		fancyDate.timeAgo = TimeAgo.format(fancyDate.rawDate, new Date(), DorbevanApp.getInstance());
		return fancyDate;
	}
}
