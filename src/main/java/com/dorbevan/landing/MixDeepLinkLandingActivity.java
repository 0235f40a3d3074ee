/*
 * Hosts the mix landing screen. onCreate builds a MixLandingComponent from the app component and a
 * module bound to this activity, takes the component's view, injects it, sets it as content and
 * then calls init. Activity results are passed to the view, and the screen reports itself as a
 * login activity named mix_landing.
 */
package com.dorbevan.landing;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevan.landing.view.MixLandingView;
import com.dorbevan.ui.activities.BaseActivity;

public class MixDeepLinkLandingActivity extends BaseActivity {

    private MixLandingView mixLandingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MixLandingComponent newComponent = DaggerMixLandingComponent.builder()
                .appComponent(getAppComponent())
                .mixLandingModule(new MixLandingModule(this))
                .build();
        mixLandingView = newComponent.view();
        // Injection runs before setContentView and init, so the view's fields are set before
        // either of them uses the view.
        newComponent.inject(mixLandingView);

        setContentView(mixLandingView);
        mixLandingView.init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mixLandingView.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "mix_landing";
    }

    @Override
    protected boolean isLoginActivity() {
        return true;
    }
}
