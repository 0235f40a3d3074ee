/*
 * Exposes a presenter owned elsewhere. The module keeps the HasPresenter passed in and, on each
 * request, returns its current getPresenter() result rather than creating a presenter.
 */
package com.dorbevan.explore;

import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.framework.HasPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class ExplorePresenterModule {

    private final HasPresenter<IExplorePresenter> hasPresenter;

    public ExplorePresenterModule(HasPresenter<IExplorePresenter> hasPresenter) {
        this.hasPresenter = hasPresenter;
    }

    @Provides
    IExplorePresenter providePresenter() {
        return hasPresenter.getPresenter();
    }
}
