/*
 * Activity-scoped component that can reach AppComponent's exposed bindings plus ControllersModule,
 * but declares no methods of its own.
 */
package com.dorbevan.application.components;

import com.dorbevan.application.modules.ControllersModule;
import com.dorbevan.framework.di.ActivityScope;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class, modules = ControllersModule.class)
public interface ControllersComponent {

}
