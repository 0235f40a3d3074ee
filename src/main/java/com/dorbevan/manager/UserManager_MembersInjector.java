/*
 * Sets the three injected fields of a UserManager from providers, either all together through
 * injectMembers or one at a time through the static inject methods.
 */
package com.dorbevan.manager;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.database.UsersSQLManager;
import com.dorbevan.manager.Preferences.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserManager_MembersInjector implements MembersInjector<UserManager> {
    private final Provider<DorbevanApp> appProvider;
    private final Provider<UsersSQLManager> usersSQLManagerProvider;
    private final Provider<PreferenceManager> preferenceManagerProvider;

    public UserManager_MembersInjector(Provider<DorbevanApp> appProvider,
                                       Provider<UsersSQLManager> usersSQLManagerProvider,
                                       Provider<PreferenceManager> preferenceManagerProvider) {
        this.appProvider = appProvider;
        this.usersSQLManagerProvider = usersSQLManagerProvider;
        this.preferenceManagerProvider = preferenceManagerProvider;
    }

    @Override
    public void injectMembers(UserManager instance) {
        // Rejects null explicitly so the failure names the injection, not a later field access.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field gets whatever its provider returns on this call; whether that object is
        // shared depends on the provider's scope.
        instance.app = appProvider.get();
        instance.usersSQLManager = usersSQLManagerProvider.get();
        instance.preferenceManager = preferenceManagerProvider.get();
    }

    public static MembersInjector<UserManager> create(
            Provider<DorbevanApp> appProvider,
            Provider<UsersSQLManager> usersSQLManagerProvider,
            Provider<PreferenceManager> preferenceManagerProvider) {
        return new UserManager_MembersInjector(
                appProvider, usersSQLManagerProvider, preferenceManagerProvider);
    }

    /**
     * These static setters fill a single field and, unlike injectMembers, do not check the
     * instance for null.
     */
    public static void injectApp(UserManager instance, Provider<DorbevanApp> appProvider) {
        instance.app = appProvider.get();
    }

    public static void injectUsersSQLManager(
            UserManager instance, Provider<UsersSQLManager> usersSQLManagerProvider) {
        instance.usersSQLManager = usersSQLManagerProvider.get();
    }

    public static void injectPreferenceManager(
            UserManager instance, Provider<PreferenceManager> preferenceManagerProvider) {
        instance.preferenceManager = preferenceManagerProvider.get();
    }
}
