/*
 * Builds a rich onboarding component for this activity, takes its view, injects it and shows it as
 * the whole content.
 */
package com.dorbevan.ftux;

import android.os.Bundle;

import com.dorbevan.ftux.view.RichOnboardingView;
import com.dorbevan.ui.activities.BaseActivity;

public class RichOnboardingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new component, and with it a new view and presenter, is built on each onCreate.
        RichOnboardingComponent component = DaggerRichOnboardingComponent.builder()
                .appComponent(getAppComponent())
                .richOnboardingModule(new RichOnboardingModule(this))
                .build();

        RichOnboardingView richOnboardingView = component.view();
        // Injection runs before setContentView so the view's fields are set before it is shown.
        component.inject(richOnboardingView);

        setContentView(richOnboardingView);
    }

    @Override
    public String getPageName() {
        return "ftux";
    }
}
