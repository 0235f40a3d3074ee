/*
 * Builds ApplicationData objects: each get() makes a new instance and then has the members
 * injector fill its injected fields before returning it.
 */
package com.dorbevan.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ApplicationData_Factory implements Factory<ApplicationData> {
  private final MembersInjector<ApplicationData> applicationDataMembersInjector;

  public ApplicationData_Factory(MembersInjector<ApplicationData> applicationDataMembersInjector) {  

    this.applicationDataMembersInjector = applicationDataMembersInjector;
  }

  @Override
  public ApplicationData get() {  
    // The no-argument constructor leaves app null, so the injection step must come before the
    // instance is used.
    return MembersInjectors.injectMembers(applicationDataMembersInjector, new ApplicationData());
  }

  public static Factory<ApplicationData> create(MembersInjector<ApplicationData> applicationDataMembersInjector) {    
    return new ApplicationData_Factory(applicationDataMembersInjector);
  }
}
