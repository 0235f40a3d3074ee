/*
 * Fetches one mix by id through the API client and passes the result to the attached landing view.
 * Every callback path first checks hasView, so a response that arrives with no view attached is
 * dropped. A successful reply that carries no mix is handled the same way as a soft or hard
 * failure. On each of these paths the view gets either onMixLoaded or onMixLoadError.
 */
package com.dorbevan.landing.presenter;

import android.content.Context;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.MixResponse;
import com.dorbevan.framework.presenter.Presenter;
import com.dorbevan.landing.view.IMixLandingView;

import javax.inject.Inject;

public class MixLandingPresenter extends Presenter<IMixLandingView> implements IMixLandingPresenter {
    @Inject
    public MixLandingPresenter(Context context) {
        super(context);
    }

    @Override
    public void load(int mixId) {
        api().mix(mixId, new E8Callback<MixResponse>() {
            @Override
            public void success(MixResponse mixResponse, int statusCode) {
                if (hasView()) {
                    // A null response, or a response whose mix field is null, is reported as a
                    // load error and not as a loaded mix.
                    if (mixResponse != null && mixResponse.mix != null) {
                        getView().onMixLoaded(mixResponse.mix);
                    } else {
                        getView().onMixLoadError();
                    }
                }
            }

            @Override
            public boolean softFailure(MixResponse object, int statusCode) {
                if (hasView()) {
                    getView().onMixLoadError();
                }
                return true;
            }

            @Override
            public boolean hardFailure(int statusCode) {
                if (hasView()) {
                    getView().onMixLoadError();
                }
                return true;
            }
        });
    }
}
