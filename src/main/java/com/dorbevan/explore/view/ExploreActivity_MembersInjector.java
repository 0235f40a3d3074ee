/*
 * Fills ExploreActivity's presenter field from a Provider. injectMembers throws
 * NullPointerException for a null activity, while the static injectPresenter assigns without that
 * check. Each call takes a new value from provider.get(), so whether activities share one
 * presenter depends on the provider.
 */
package com.dorbevan.explore.view;

import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExploreActivity_MembersInjector implements MembersInjector<ExploreActivity> {

    private final Provider<IExplorePresenter> presenterProvider;

    public ExploreActivity_MembersInjector(Provider<IExplorePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ExploreActivity> create(Provider<IExplorePresenter> presenterProvider) {

        return new ExploreActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(ExploreActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.presenter = presenterProvider.get();
    }

    public static void injectPresenter(ExploreActivity instance, Provider<IExplorePresenter> presenterProvider) {

        instance.presenter = presenterProvider.get();
    }
}
