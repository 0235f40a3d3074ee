/*
 * Dagger module with two unscoped providers, each built from an injected Context.
 */
package com.dorbevan.application.modules;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.dorbevan.manager.Preferences.PreferenceManager;

import dagger.Module;
import dagger.Provides;

/**
 * System services and the preference store, built from the application Context.
 */
@Module
public class SystemServiceModule {

    @Provides
    InputMethodManager provideInputMethodManager(Context context) {
        // getSystemService returns Object, so the result is cast to InputMethodManager.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Provides
    PreferenceManager providePreferenceManager(Context context) {
        // The method carries no scope annotation, so each injection point gets its own new
        // PreferenceManager.
        return new PreferenceManager(context);
    }
}
