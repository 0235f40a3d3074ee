/*
 * Supplies UserManager instances by creating one with the no-argument constructor and passing it
 * to the members injector, which sets its fields.
 */
package com.dorbevan.manager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class UserManager_Factory implements Factory<UserManager> {
    private final MembersInjector<UserManager> userManagerMembersInjector;

    public UserManager_Factory(MembersInjector<UserManager> userManagerMembersInjector) {  
	    this.userManagerMembersInjector = userManagerMembersInjector;
    }

    @Override
    public UserManager get() {  
	// Each call returns a new UserManager.
	return MembersInjectors.injectMembers(
		userManagerMembersInjector, new UserManager());
	    }

    public static Factory<UserManager> create(
	    MembersInjector<UserManager> userManagerMembersInjector) {  
	return new UserManager_Factory(userManagerMembersInjector);
    }
}
