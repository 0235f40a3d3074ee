/*
 * Callbacks through which the landing presenter reports a loaded mix or a failure.
 */
package com.dorbevan.landing.view;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.framework.view.IBaseView;

public interface IMixLandingView extends IBaseView {
    void onMixLoaded(Mix mix);
    void onMixLoadError();
}
