/*
 * Hosts the sign-in screens in a single content container, starting with SocialLoginFragment and
 * swapping in login, signup or signup-detail fragments. Showing login or signup first runs
 * animateExpand, which fades the container out, grows the logo and fades the container back in;
 * the fragment replacement is committed only from the animation's end callback. A back press while
 * expanded runs animateCollapse and then restores the social panel. containerExpanded and the two
 * measured heights are saved and restored across recreation, and goHomeIfLoggedIn sends a
 * logged-in user on to HomeActivity and finishes this activity.
 */
package com.dorbevan.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.response.DataResponse;
import com.dorbevan.controllers.NetworkController;
import com.dorbevan.ui.fragments.AccountFragmentHost;
import com.dorbevan.ui.fragments.LoginFragment;
import com.dorbevan.ui.fragments.LoginListener;
import com.dorbevan.ui.fragments.SignupDetailsFragment;
import com.dorbevan.ui.fragments.SignupFragment;
import com.dorbevan.ui.fragments.SocialLoginFragment;
import com.dorbevan.ui.fragments.social.PlusClientListener;
import com.dorbevan.ui.views.SizeAwareImageView;
import com.dorbevan.utils.DisplayUtils;
import com.google.android.gms.plus.PlusClient;

public class AccountActivity extends BaseActivity implements PlusClientListener,
        AccountFragmentHost, LoginListener {

    /**
     * Views found in onCreate: the fragment container, the logo whose height is animated, and the
     * container's parent, whose height and padding feed getExpandedHeight.
     */
    FrameLayout contentContainer;
    SizeAwareImageView logoView;
    FrameLayout containerParent;

    // Expand/Collapse variables
    int collapsedHeight = DisplayUtils.dpToPx(40);

    /**
     * Set to true when animateExpand starts and to false when animateCollapse starts; it decides
     * how back is handled and is saved across recreation.
     */
    boolean containerExpanded;
    /**
     * Height of the container's parent, measured on the first layout; 0 means not yet measured and
     * makes the layout listener measure it.
     */
    int initialContainerHeight;
    /**
     * Height of the content root, measured at the same moment and used by getExpandedHeight.
     */
    int initialRootViewHeight;
    /**
     * The current expand or collapse set, kept so that a new animation can cancel one that is
     * still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Fade animators for the content container, reused by every expand and collapse.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_layout);

        final FragmentManager fm = getSupportFragmentManager();

        // The social panel is added only when the container is empty, so a recreated activity
        // keeps the fragment that the FragmentManager restored.
        if (fm.findFragmentById(R.id.content_container) == null) {
            final SocialLoginFragment capturePanel = SocialLoginFragment.newInstance();
            fm.beginTransaction().add(R.id.content_container, capturePanel).commit();
        }

        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        logoView = (SizeAwareImageView) findViewById(R.id.logo_login);
        containerParent = (FrameLayout) contentContainer.getParent();

        // Restoring the heights keeps the layout listener from measuring again while the layout is
        // in an expanded state.
        if (savedInstanceState != null) {
            containerExpanded = savedInstanceState.getBoolean("CONTAINER_EXPANDED", false);
            initialContainerHeight = savedInstanceState.getInt("INITIAL_CONTAINER_HEIGHT");
            initialRootViewHeight = savedInstanceState.getInt("INITIAL_ROOT_VIEW_HEIGHT");
        }

        // Runs after the first layout pass, when view heights are known, and unregisters itself so
        // it runs only once.
        logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Below API 16 the same removal is available only under its older name,
                // removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    logoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    logoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Initialise the initial height of the container if we're starting fresh
                if (initialContainerHeight == 0) {
                    initialContainerHeight = containerParent.getHeight();
                    // the initial height of the root view without the initial fragment
                    ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                    initialRootViewHeight = rootView.getHeight();
                }

                // If we're restoring an expanded container then we want
                // to make sure the logo starts where it should
                if (containerExpanded) {
                    // Puts the logo straight at the height that animateExpand animates to, so a
                    // restored expanded screen looks as it did before.
                    android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) logoView
                            .getLayoutParams();

                    layoutParams.height = logoView.getActualHeight();
                    logoView.setLayoutParams(layoutParams);
                }

            }
        });

        // Each animator gets only a target alpha; ObjectAnimator takes the start value from the
        // view's current alpha when the animation starts.
        showAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 1);
        hideAnimator = ObjectAnimator.ofFloat(contentContainer, "alpha", 0);

        showAnimator.setDuration(500);
        hideAnimator.setDuration(500);
        // Adds a 500 ms pause before the fade-in on top of its ordering in the AnimatorSet.
        showAnimator.setStartDelay(500);

        // check if we were requested to show sign up screen
        if (getIntent().hasExtra("EXTRA_SIGNUP")) {
            getIntent().removeExtra("EXTRA_SIGNUP");

            // Pending transactions run first because showSignupFragment does nothing unless a
            // fragment is already in the container.
            fm.executePendingTransactions();
            showSignupFragment();
        }


        // Checked last, so a user who is already logged in leaves this screen at once; the stats
        // tracker records the launch only when that redirect happens.
        if ( this.goHomeIfLoggedIn() ) {
            DorbevanApp.getInstance().getStatsTracker().onLoggedInLaunch();
        }

    }

    /**
     * Target logo height for the collapse: the root height minus the parent's padding, the initial
     * container height and the logo margins, but never less than the logo's actual height. For
     * example, root 1000, padding 20+20, container 400 and margins 10+10 give 540, and an actual
     * height of 600 makes it 600. It returns 0 when the logo has no layout params.
     */
    final int getExpandedHeight() {
        int expandedHeight = 0;

        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) logoView
                .getLayoutParams();

        if (layoutParams != null) {
            expandedHeight = Math.max(logoView.getActualHeight(), initialRootViewHeight - containerParent.getPaddingTop()
                    - containerParent.getPaddingBottom() - initialContainerHeight - layoutParams.topMargin
                    - layoutParams.bottomMargin);
        }
        return expandedHeight;
    }

    /**
     * Registers this activity with NetworkController while it is resumed; onPause removes it
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateLoginState();
        NetworkController.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        NetworkController.getInstance().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // While expanded, back first collapses the logo, then removes the current fragment, pops
        // the back stack and adds a fresh social panel; otherwise back is handled as usual.
        if (containerExpanded) {
            final Fragment contentFragment = getSupportFragmentManager().findFragmentById(
                    R.id.content_container);
            animateCollapse(new LogoAnimationListener() {
                @Override
                public void onLogoAnimationEnd() {
                    // Posting moves the fragment work out of the animator update callback that
                    // calls onLogoAnimationEnd.
                    new Handler().post(new Runnable() {
                        public void run() {
                        FragmentManager fm = getSupportFragmentManager();
                        fm.beginTransaction().remove(contentFragment).commit();
                        fm.popBackStack();
                        // Runs the remove and the pop now, so both are applied before the new
                        // social panel is added.
                        fm.executePendingTransactions();
                        fm.beginTransaction().add(R.id.content_container, SocialLoginFragment.newInstance(), null)
                                .commit();
                        }
                    });
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPlusClientReady(PlusClient plusClient) {
        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (contentFragment instanceof SocialLoginFragment) {
            ((SocialLoginFragment) contentFragment).setPlusClient(plusClient);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When the social panel is showing, the result goes straight to it instead of through the
        // default dispatch.
        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (contentFragment instanceof SocialLoginFragment) {
            ((SocialLoginFragment) contentFragment).onActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onHomeDataLoaded(final DataResponse response) {

        // data loaded: go home if the user is now logged in

        goHomeIfLoggedIn();
    }


    @Override
    public void showLoginFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Fragment contentFragment = fm.findFragmentById(R.id.content_container);
        if (contentFragment != null && !(contentFragment instanceof LoginFragment)) {
            final LoginFragment loginFragment = LoginFragment.newInstance();

            animateExpand(new LogoAnimationListener() {
                @Override
                public void onLogoAnimationEnd() {
                    ft.setCustomAnimations(R.anim.fade_in_frag_long, R.anim.fade_out_frag, R.anim.fade_in_frag_long, R.anim.fade_out_frag);
                    ft.replace(R.id.content_container, loginFragment);
                    ft.addToBackStack(null).commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void showSignupFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Fragment contentFragment = fm.findFragmentById(R.id.content_container);
        if (contentFragment != null && !(contentFragment instanceof SignupFragment)) {
            final SignupFragment signupFragment = SignupFragment.newInstance();

            animateExpand(new LogoAnimationListener() {
                @Override
                public void onLogoAnimationEnd() {
                    ft.setCustomAnimations(R.anim.fade_in_frag_long, R.anim.fade_out_frag, R.anim.fade_in_frag_long, R.anim.fade_out_frag);
                    ft.replace(R.id.content_container, signupFragment);
                    ft.addToBackStack(null).commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void showDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        final Fragment contentFragment = fm.findFragmentById(R.id.content_container);
        if (contentFragment != null && !(contentFragment instanceof SignupDetailsFragment)) {
            final SignupDetailsFragment signupFragment = SignupDetailsFragment.newInstance();
            ft.setCustomAnimations(R.anim.fade_in_quick_frag, R.anim.fade_out_quick_frag, R.anim.fade_in_quick_frag, R.anim.fade_out_quick_frag);
            ft.replace(R.id.content_container, signupFragment);
            ft.addToBackStack(null).commit();
        }
    }

    @Override
    public boolean goHomeIfLoggedIn() {
        boolean isLoggedIn = appController.getUserState().loggedIn;

        if ( isLoggedIn ) {
            appController.onUserLoggedIn();

            final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
            if (contentFragment instanceof SocialLoginFragment) {
                ((SocialLoginFragment) contentFragment).onLoginComplete();
            }

            updateLoginState();

            // identify the user to Kahuna
            com.kahuna.sdk.d_2.a(appController.getUserState().currentUser.login, null);

            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // CLEAR_TOP closes the activities above a HomeActivity that is already in the task
            // instead of stacking a new one on top.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the values that onCreate reads back under the same keys.
        outState.putBoolean("CONTAINER_EXPANDED", containerExpanded);
        outState.putInt("INITIAL_CONTAINER_HEIGHT", initialContainerHeight);
        outState.putInt("INITIAL_ROOT_VIEW_HEIGHT", initialRootViewHeight);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancels any running set, fades the container out while the logo grows from its current
     * height to its actual height over 1200 ms, and then fades the container back in.
     */
    private void animateExpand(final LogoAnimationListener listener) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        ValueAnimator containerHeightAnimator = ValueAnimator.ofInt(logoView.getHeight(),
                logoView.getActualHeight());

        containerHeightAnimator.setDuration(1200);

        containerHeightAnimator.addUpdateListener(new LogoHeightUpdateListener(listener));

        containerHeightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // hideAnimator is shared, so its old listeners are cleared first; otherwise listeners from
        // earlier expands and collapses would pile up and all run.
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Move it to the bottom (off the screen)
                contentContainer.animate()
                        .y(AccountActivity.this.getWindow().getDecorView().getMeasuredHeight())
                        .setDuration(0)
                        .start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animatorSet = new AnimatorSet();

        // showAnimator is ordered after hideAnimator only, so with its 500 ms delay it starts
        // about 1000 ms in, while the 1200 ms height animation is still running.
        animatorSet.play(hideAnimator).with(containerHeightAnimator).before(showAnimator);

        // The flag is set when the animation starts, not when it ends, so a back press during the
        // expansion already takes the collapse path.
        containerExpanded = true;

        animatorSet.start();
    }

    /**
     * Mirrors animateExpand: the logo goes from its current height to getExpandedHeight over 1000
     * ms, and containerExpanded is cleared at the start.
     */
    private void animateCollapse(final LogoAnimationListener listener) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        ValueAnimator containerHeightAnimator = ValueAnimator.ofInt(logoView.getHeight(),
                getExpandedHeight());

        containerHeightAnimator.setDuration(1000);

        containerHeightAnimator.addUpdateListener(new LogoHeightUpdateListener(listener));

        containerHeightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                // When the fade-out starts, a zero-duration animation pins the container at its
                // current y.
                contentContainer.animate()
                        .y(contentContainer.getY())
                        .setDuration(0)
                        .start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animatorSet = new AnimatorSet();

        animatorSet.play(hideAnimator).with(containerHeightAnimator).before(showAnimator);

        containerExpanded = false;

        animatorSet.start();

    }

    @Override
    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    // Resizes the logo while the height animates and reports when the animation has reached its end
    private class LogoHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final LogoAnimationListener listener;

        LogoHeightUpdateListener(LogoAnimationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animators passed in come from ValueAnimator.ofInt, so the animated value is an
            // Integer.
            Integer value = (Integer) animation.getAnimatedValue();

            android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) logoView
                    .getLayoutParams();
            layoutParams.height = value;
            logoView.setLayoutParams(layoutParams);

            // The end callback fires on the frame whose fraction reaches 1; a cancelled animation
            // stops before that frame, so its listener is not called.
            if (animation.getAnimatedFraction() >= 1.0f) {
                listener.onLogoAnimationEnd();
            }
        }
    }


}
