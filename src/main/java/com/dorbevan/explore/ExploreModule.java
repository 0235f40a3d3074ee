/*
 * Binds IExplorePresenter by constructing a new ExplorePresenter from the graph's Context each
 * time the binding is requested.
 */
package com.dorbevan.explore;

import android.content.Context;

import com.dorbevan.explore.presenter.ExplorePresenter;
import com.dorbevan.explore.presenter.IExplorePresenter;

import dagger.Module;
import dagger.Provides;

@Module
class ExploreModule {

    @Provides
    IExplorePresenter providePresenter(Context context) {
        return new ExplorePresenter(context);
    }
}
