/*
 * Base for the JSON deserializers, keeping the application Context derived from whatever Context
 * it is given.
 */
package com.dorbevan.model.deserializers;

import android.content.Context;

public abstract class AbsDeserializer {
    private final Context context;

    public AbsDeserializer(Context context){
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
