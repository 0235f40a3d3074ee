/*
 * Landing screen for a mix whose id comes from the launching activity's intent. It shows the mix's
 * cover art, a background gradient built from its color palette and a teaser line, and offers
 * social or standard sign-in. init inflates and binds the layout, connects both login helpers to
 * the bound controls, attaches this view to the presenter and asks it to load the mix. The
 * presenter then calls back onMixLoaded or onMixLoadError, and any load error jumps straight to
 * the login form. When the helpers report a sign-in, onSignedIn opens the loaded mix, or home if
 * none loaded, and finishes the activity.
 */
package com.dorbevan.landing.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.factory.KahunaUserCredentialsFactory;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.ui.AnimatableIcon;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.cache.MemoryBoss;
import com.dorbevan.landing.LoginHelperFactory;
import com.dorbevan.landing.presenter.IMixLandingPresenter;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.fragments.onboarding.SocialLoginHelper;
import com.dorbevan.ui.fragments.onboarding.StandardLoginHelper;
import com.dorbevan.ui.views.PresentableFrameLayout;
import com.dorbevan.util.CustomViewUtil;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kahuna.sdk.Kahuna;

import java.util.Arrays;

import javax.inject.Inject;

public class MixLandingView extends PresentableFrameLayout<IMixLandingPresenter> implements IMixLandingView, SocialLoginHelper.SocialLoginInterface, StandardLoginHelper.LoginOnboardingInterface {
    @Inject DorbevanApp app;
    @Inject IMixLandingPresenter presenter;
    @Inject MixSetsController mixSetsController;
    @Inject
    PreferenceManager preferenceManager;
    @Inject LoginHelperFactory loginHelperFactory;

    private SocialLoginHelper socialLoginHelper;
    private StandardLoginHelper standardLoginHelper;


    @BindView(R.id.background) View backgroundView;
    @BindView(R.id.mix_layout) View mixLayout;
    @BindView(R.id.login_signup_layout) View loginSignupLayout;
    @BindView(R.id.cover_art) SimpleDraweeView coverArt;
    @BindView(R.id.teaser_text) TextView teaserText;
    @BindView(R.id.google_button) Button googleButton;
    @BindView(R.id.facebook_button) Button facebookButton;
    @BindView(R.id.sign_in_button) Button signInButton;
    @BindView(R.id.email_field) EditText emailField;
    @BindView(R.id.username_field) EditText usernameField;
    @BindView(R.id.password_field) EditText passwordField;
    @BindView(R.id.login_signup_button) Button loginButton;
    @BindView(R.id.signup_toggle) TextView signupToggle;
    @BindView(R.id.loading_layout) View loadingLayout;
    @BindView(R.id.animatable_icon) AnimatableIcon animatableIcon;

    private Mix mix;

    private final ControllerListener<ImageInfo> mControllerListener = new BaseControllerListener<>();


    public MixLandingView(Context context) {
        super(context);
    }

    public MixLandingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixLandingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MixLandingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run after injection, because it uses loginHelperFactory and presenter. Inflating and
     * binding come first because the helpers are given the bound buttons and fields.
     */
    public void init() {
        CustomViewUtil.inflateAndBindView(this, R.layout.mix_landing_view);

        socialLoginHelper = loginHelperFactory.createSocialLoginHelper(this, this);
        socialLoginHelper.setGoogleButton(googleButton);
        socialLoginHelper.setFacebookButton(facebookButton);

        standardLoginHelper = loginHelperFactory.createStandardLoginHelper(this);
        standardLoginHelper.setViews(usernameField, emailField, passwordField, loginButton, signupToggle);

        Intent intent = getActivity().getIntent();
        // A missing extra gives -1, and that value is still passed to load; what happens next
        // depends on how the API answers.
        int mixId = intent.getIntExtra("com.dorbevan.EXTRA_MIX_ID", -1);

        // Attach before load, because the presenter forwards results only while hasView holds.
        presenter.attachView(this);
        presenter.load(mixId);
    }

    /**
     * Hides the mix preview and the sign-in button and shows the login and signup form.
     * onMixLoadError also calls it, so a failed load lands directly on the form.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.sign_in_button)
    void goToLoginScreen() {
        mixLayout.setVisibility(GONE);
        signInButton.setVisibility(GONE);
        loginSignupLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onMixLoaded(Mix mix) {
        // The field is stored even when it is null, so onSignedIn later falls back to the home
        // screen.
        this.mix = mix;
        if (mix == null) {
            onMixLoadError();
            return;
        }

        // All three loaders read this.mix, which is why it must be assigned above before they run.
        setBackgroundGradient();
        loadCoverArt();
        loadMixTeaser();
    }

    @Override
    public void onMixLoadError() {
        Snackbar.make(this, R.string.error_loading_mix, Snackbar.LENGTH_SHORT).show();
        goToLoginScreen();
    }

    /**
     * Builds a top-to-bottom gradient from the palette strings. A null or empty palette leaves the
     * current background untouched.
     */
    private void setBackgroundGradient() {
        if (mix.color_palette == null || mix.color_palette.length <= 0) {
            return;
        }

        // Colors that fail to parse are skipped
        int[] colors = new int[mix.color_palette.length];
        // count holds how many entries parsed, so the parsed colors sit packed at the front of
        // colors. Example: for "#FF0000", "oops", "#0000FF", only colors[0] and colors[1] are
        // filled, count ends at 2, and the result is a red-to-blue gradient.
        int i, count = 0;
        for (i = 0; i < mix.color_palette.length; i++) {
            try {
                int color = Color.parseColor(mix.color_palette[i]);
                colors[count] = color;
                count++;
            } catch (Exception ignored) {}
        }

        // When no entry parses, the background is left as it was.
        if (count > 0) {
            // A single parsed color is repeated, since a gradient needs at least two colors.
            int[] gradientColors = count > 1 ? Arrays.copyOf(colors, count) : new int[] {colors[0], colors[0]};
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundView.setBackground(background);
            } else {
                backgroundView.setBackgroundDrawable(background);
            }
        }
    }

    private void loadCoverArt() {
        // A null result leaves the cover art unchanged.
        Imgix imgix = Imgix.build(getContext(), mix.cover_urls, 320);
        if (imgix == null) {
            return;
        }
        // The animated image is chosen only when the image is animated, MemoryBoss allows GIFs and
        // the show-GIFs preference is on. If any one of these is false, the static request is
        // used.
        boolean shouldAnimateMix = imgix.getIsAnimated() && MemoryBoss.shouldAllowGifs() && preferenceManager.getBooleanPreference(R.string.show_gifs_pref_key);

        ImageRequest staticRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgix.forceStatic().toString()))
                .build();

        ImageRequest gifRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgix.toString()))
                .build();

        // Passing the old controller lets Fresco reuse it when the cover is loaded again.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(coverArt.getController())
                .setControllerListener(mControllerListener);

        if (shouldAnimateMix) {
            controllerBuilder.setImageRequest(gifRequest);
        } else {
            controllerBuilder.setImageRequest(staticRequest);
        }
        coverArt.setController(controllerBuilder.build());
    }

    private void loadMixTeaser() {
        // Without a name, the teaser keeps whatever text the layout already set.
        if (mix.name == null) {
            return;
        }
        // The resource string is used as a format with the mix name put in. It is then parsed as
        // HTML so its markup shows as styled text.
        Spanned spanned = Html.fromHtml(String.format(getResources().getString(R.string.deeplink_landing_text), mix.name));
        teaserText.setText(spanned);
    }

    /**
     * Delegates to the standard login helper, so it must not be called before init has created
     * that helper.
     */
    @Override
    public boolean isInSignupMode() {
        return standardLoginHelper.isInSignupMode();
    }

    /**
     * Shows the loading overlay with the icon animating; onLoadingEnd turns the animation to
     * static and hides the overlay again.
     */
    @Override
    public void onLoadingStart() {
        animatableIcon.setAnimationState(AnimatableIcon.STATE_VISIBLE_ANIMATED);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingEnd() {
        animatableIcon.setAnimationState(AnimatableIcon.STATE_VISIBLE_STATIC);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSignedIn(boolean isNewUser) {
        // Nothing happens here unless the app data reports a logged-in user, even though a helper
        // made this call.
        if (app.getAppData().loggedIn) {
            app.fetchPushNotificationSettings();
            onLoadingEnd();

            // The try block keeps a failed tracking login from stopping the navigation below it.
            try {
                Kahuna.getInstance().login(KahunaUserCredentialsFactory.create(app.getAppData().currentUser));
            } catch (Exception e) {
                // Login tracking failures are ignored.
            }

            Intent intent;
            // With a loaded mix, the user goes to that mix; after a failed load, they go to the
            // home screen.
            if (mix != null) {
                intent = DorbevanIntentFactory.mixIntent(getContext(), mix, false);
            } else {
                intent = DorbevanIntentFactory.homeIntent(getContext());
            }
            // NEW_TASK lets startActivity work from a non-activity Context, and CLEAR_TOP removes
            // any activities above an existing instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // Finishing the landing activity means Back does not return to it. The checks skip
            // this step when there is no activity or it is already finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    /**
     * The hosting activity must forward its results here, after init, so the social login helper
     * can complete its sign-in flows.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        socialLoginHelper.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public IMixLandingPresenter getPresenter() {
        return presenter;
    }
}
