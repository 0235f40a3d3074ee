/*
 * Presenter contract for the mix landing screen, loading one mix by its id.
 */
package com.dorbevan.landing.presenter;

import com.dorbevan.framework.presenter.IPresenter;
import com.dorbevan.landing.view.IMixLandingView;

public interface IMixLandingPresenter extends IPresenter<IMixLandingView> {
    void load(int mixId);
}
