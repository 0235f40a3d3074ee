package com.dorbevan.framework.factory;

import android.content.Context;
import android.content.Intent;

/**
 * Factory to create custom Intents.
 * Creates a specific Intent depending on the {@link com.dorbevan.framework.experiment.decider.Decider}'s output.
 */
public interface IntentFactory {

    /**
     * Returns the Intent for the variation a Decider chose, built with the given context.
     */
    Intent createIntent(Context context);
}
