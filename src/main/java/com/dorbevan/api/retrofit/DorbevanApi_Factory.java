/*
 * Dagger factory that pairs DorbevanApi's no-argument constructor with its members injector, so
 * whoever asks for a DorbevanApi receives one with its fields filled.
 */
package com.dorbevan.api.retrofit;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Each get() builds a fresh DorbevanApi, so nothing is shared or cached between calls.
 */
public final class DorbevanApi_Factory implements Factory<DorbevanApi> {
  private final MembersInjector<DorbevanApi> dorbevanApiMembersInjector;

  public DorbevanApi_Factory(MembersInjector<DorbevanApi> dorbevanApiMembersInjector) {
    this.dorbevanApiMembersInjector = dorbevanApiMembersInjector;
  }

  @Override
  public DorbevanApi get() {
    // The object's fields stay unset until injectMembers has run and returned it.
    return MembersInjectors.injectMembers(
        dorbevanApiMembersInjector, new DorbevanApi());
  }

  public static Factory<DorbevanApi> create(MembersInjector<DorbevanApi> dorbevanApiMembersInjector) {
    return new DorbevanApi_Factory(dorbevanApiMembersInjector);
  }
}
