/*
 * Parses a SearchMixSetResponse with a Gson that leaves out this deserializer. It then sets the
 * search's has_mixes flag from the returned mix set.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

import com.dorbevan.commons.model.nlp.SearchMixSetResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SearchMixSetResponseDeserializer extends AbsDeserializer implements JsonDeserializer<SearchMixSetResponse> {

    public SearchMixSetResponseDeserializer(Context context){
        super(context);
    }

    @Override
    public SearchMixSetResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Excluding SearchMixSetResponse stops the inner parse from calling back into this
        // deserializer.
        SearchMixSetResponse output = DeserializerFactory.createGsonBuilder(getContext(), SearchMixSetResponse.class)
            .serializeNulls()
            .create()
            .fromJson(json.getAsJsonObject(), SearchMixSetResponse.class);

        // has_mixes is set only when both search and mix_set are present. A null or empty mixes
        // list gives false, and one mix gives true.
        if (output.search != null && output.mix_set != null) {
            output.search.has_mixes = (output.mix_set.mixes != null && !output.mix_set.mixes.isEmpty());
        }

        return output;
    }
}
