/*
 * Fills the injected app field of an ApplicationData from a provider, either through the
 * injectMembers instance method or the static injectApp helper.
 */
package com.dorbevan.model;

import com.dorbevan.application.DorbevanApp;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationData_MembersInjector implements MembersInjector<ApplicationData> {
  private final Provider<DorbevanApp> appProvider;

  public ApplicationData_MembersInjector(Provider<DorbevanApp> appProvider) {  
    this.appProvider = appProvider;
  }

  public static MembersInjector<ApplicationData> create(Provider<DorbevanApp> appProvider) {    
    return new ApplicationData_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(ApplicationData instance) {  
    // A null target fails fast here rather than at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
  }

  /**
   * Same assignment as injectMembers but without the null check.
   */
  public static void injectApp(ApplicationData instance, Provider<DorbevanApp> appProvider) {    instance.app = appProvider.get();
  }
}
