/*
 * Declares the singleton-scoped application graph built from AppModule and ApiModule. It injects
 * DorbevanApp's fields, and its provision methods are the only bindings that dependent components
 * such as ControllersComponent can reach.
 */
package com.dorbevan.application.components;

import android.content.Context;

import com.dorbevan.api.retrofit.DorbeVanNetworkService;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.modules.ApiModule;
import com.dorbevan.application.modules.AppModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, ApiModule.class})
public interface AppComponent {

    void inject(DorbevanApp app);

    Context context();

    DorbevanApp application();

    DorbevanApi api();

    DorbeVanNetworkService networkService();

}
