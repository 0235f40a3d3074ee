/*
 * Uses Dagger's MembersInjector to set the activity field of an InjectableFrameLayout from a
 * Provider. Each call to injectMembers or injectActivity asks the provider afresh, so the field
 * gets whatever Activity it returns at that moment; injectMembers rejects a null instance and
 * injectActivity does not check.
 */
package com.dorbevan.ui.views;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InjectableFrameLayout_MembersInjector implements MembersInjector<InjectableFrameLayout> {
  private final Provider<Activity> activityProvider;

  public InjectableFrameLayout_MembersInjector(Provider<Activity> activityProvider) {  

    this.activityProvider = activityProvider;
  }

  public static MembersInjector<InjectableFrameLayout> create(Provider<Activity> activityProvider) {  
      return new InjectableFrameLayout_MembersInjector(activityProvider);
  }

  @Override
  public void injectMembers(InjectableFrameLayout instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Overwrites any earlier value, so injecting twice leaves the field holding the provider's
    // newest result.
    instance.activity = activityProvider.get();
  }

  public static void injectActivity(InjectableFrameLayout instance, Provider<Activity> activityProvider) {  
    instance.activity = activityProvider.get();
  }
}
