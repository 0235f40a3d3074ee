/*
 * Binds application-wide objects as singletons: the application instance, both as itself and as
 * Context, the current Environment.Configuration from Config, and the default SharedPreferences
 * for that context.
 */
package com.dorbevan.application.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorbevan.Config;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.enums.Environment;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {
    private final DorbevanApp app;

    /**
     * Throws ClassCastException if the application object is not an DorbevanApp.
     */
    public AppModule(Context context) {
        // getApplicationContext lets callers pass an Activity or any other context while only the
        // application object is kept, so no shorter-lived context is held.
        app = (DorbevanApp) context.getApplicationContext();
    }

    @Provides
    @Singleton
    DorbevanApp provideApplication(){
        return this.app;
    }

    @Provides
    @Singleton
    Context provideAppContext(){
        return this.app;
    }

    @Provides
    @Singleton
    Environment.Configuration provideConfiguration(){
        // This returns whatever Config.currentConfiguration holds when first requested. Being a
        // singleton, later changes to that static field do not reach anything that already
        // injected it.
        return Config.currentConfiguration;
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


}
