/*
 * Builds Gson builders that carry the app's custom deserializers. One shared map from model class
 * to deserializer is created lazily with double-checked locking. Each call then registers every
 * entry except the classes the caller excludes.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

import com.dorbevan.commons.model.Content;
import com.dorbevan.commons.model.FancyDate;
import com.dorbevan.commons.model.Reason;
import com.dorbevan.commons.model.TrackingSettings;
import com.dorbevan.commons.model.nlp.SearchMixSetResponse;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeserializerFactory {

    /**
     * Volatile so a thread that sees a non-null map also sees all the entries put in before it was
     * published.
     */
    private static volatile Map<Class, JsonDeserializer> sSerializerMap;

    public static GsonBuilder createGsonBuilder(Context context, Class... classesToExclude) {
        return addDeserializers(context, new GsonBuilder(), classesToExclude);
    }

    public static GsonBuilder addDeserializers(Context context, GsonBuilder builder, Class... classesToExclude) {
        // Reads the field once so the fast path needs no lock.
        Map<Class, JsonDeserializer> map = sSerializerMap;
        if (map == null) {
            synchronized (DeserializerFactory.class) {
                map = sSerializerMap;
                // Checked again under the lock so two racing first callers build the map only
                // once.
                if (map == null) {
                    // Built with the first caller's Context, and each deserializer keeps only its
                    // application Context.
                    map = new HashMap<>();
                    map.put(Content.class, new CardContentDeserializer(context));
                    map.put(FancyDate.class, new FancyDateDeserializer(context));
                    map.put(Reason.class, new ReasonDeserializer(context));
                    map.put(SearchMixSetResponse.class, new SearchMixSetResponseDeserializer(context));
                    map.put(TrackingSettings.class, new TrackingSettingsDeserializer(context));
                    // Published only after it is fully filled.
                    sSerializerMap = map;
                }
            }
        }

        List classesToExcludeList = Arrays.asList(classesToExclude);

        for (Class classToRegister : map.keySet()) {
            // For example, createGsonBuilder(ctx, Content.class) registers the four other
            // deserializers and leaves Content to Gson's default handling.
            if (!classesToExcludeList.contains(classToRegister)) {
                JsonDeserializer deserializer = map.get(classToRegister);
                if (deserializer != null) {
                    builder.registerTypeAdapter(classToRegister, deserializer);
                }
            }
        }

        return builder;
    }
}
