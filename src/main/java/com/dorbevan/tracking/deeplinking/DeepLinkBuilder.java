/*
 * Builds the app's launch Intent with deep-link extras: a page name, a mix id for the "mix" page,
 * and a tag list. Setters store values and return the builder so calls chain, and build reads
 * whatever was set.
 */
package com.dorbevan.tracking.deeplinking;

import android.content.Context;
import android.content.Intent;

import com.dorbevan.ui.activities.DorbevanIntentFactory;

import java.util.ArrayList;
import java.util.Arrays;

public class DeepLinkBuilder {

    private final Context context;

    private String page;

    /**
     * Defaults to 0, which build treats as not set.
     */
    private int mixId;

    private String[] tags;

    public DeepLinkBuilder(Context context) {
        this.context = context;
    }

    public DeepLinkBuilder setPage(String page) {
        this.page = page;
        return this;
    }

    public DeepLinkBuilder setMixId(int mixId) {
        this.mixId = mixId;
        return this;
    }

    public DeepLinkBuilder setTags(String tags) {
        // Splits on single spaces, so "rock  jazz" gives ["rock", "", "jazz"].
        this.tags = tags.split(" ");
        return this;
    }

    public Intent build() throws IllegalArgumentException {

        Intent intent = DorbevanIntentFactory.launchIntent(context);

        intent.putExtra("page_name", page);

        // A "mix" page with mixId 0 or below throws, while other pages ignore mixId.
        if ("mix".equals(page)) {
            if(mixId > 0) {
                intent.putExtra("mix_id", mixId);
            } else {
                throw new IllegalArgumentException("setMixId must be called if going to the mix page");
            }
        }

        if(tags != null) {
            intent.putStringArrayListExtra("tag_list", new ArrayList<>(Arrays.asList(tags)));
        }

        return intent;
    }
}
