/*
 * Dagger factory for the interceptor: get() calls the package-private constructor and then the
 * members injector, so each call returns a new interceptor with its fields set.
 */
package com.dorbevan.api.retrofit;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class DorbevanRequestInterceptor_Factory implements Factory<DorbevanRequestInterceptor> {
  private final MembersInjector<DorbevanRequestInterceptor> dorbevanRequestInterceptorMembersInjector;

  public DorbevanRequestInterceptor_Factory(MembersInjector<DorbevanRequestInterceptor> dorbevanRequestInterceptorMembersInjector) {
    this.dorbevanRequestInterceptorMembersInjector = dorbevanRequestInterceptorMembersInjector;
  }

  @Override
  public DorbevanRequestInterceptor get() {
    // injectMembers returns the same instance it was given, which lets construction and injection
    // happen in one expression.
    return MembersInjectors.injectMembers(
        dorbevanRequestInterceptorMembersInjector, new DorbevanRequestInterceptor());
  }

  public static Factory<DorbevanRequestInterceptor> create(MembersInjector<DorbevanRequestInterceptor> dorbevanRequestInterceptorMembersInjector) {
    return new DorbevanRequestInterceptor_Factory(dorbevanRequestInterceptorMembersInjector);
  }
}
