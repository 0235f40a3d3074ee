/*
 * Builds UsersSQLManager instances for Dagger. get constructs a manager from the Context that the
 * provider supplies, then runs the members injector on it. The static create method wires the
 * injector and the provider into a new factory. Each call to get makes a new manager, because this
 * factory keeps no instance.
 */
package com.dorbevan.database;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UsersSQLManager_Factory implements Factory<UsersSQLManager> {
  private final MembersInjector<UsersSQLManager> usersSQLManagerMembersInjector;
  private final Provider<Context> contextProvider;

  public UsersSQLManager_Factory(
      MembersInjector<UsersSQLManager> usersSQLManagerMembersInjector,
      Provider<Context> contextProvider) {
    this.usersSQLManagerMembersInjector = usersSQLManagerMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public UsersSQLManager get() {
    // The constructor gets the Context first, and member injection then runs on the finished
    // object, so injected fields are set only after the constructor has run.
    return MembersInjectors.injectMembers(
        usersSQLManagerMembersInjector, new UsersSQLManager(contextProvider.get()));
  }

  public static Factory<UsersSQLManager> create(
      MembersInjector<UsersSQLManager> usersSQLManagerMembersInjector,
      Provider<Context> contextProvider) {
    return new UsersSQLManager_Factory(usersSQLManagerMembersInjector, contextProvider);
  }
}
