/*
 * Binds MixLandingView's view fields to children of a source view by resource id and connects the
 * sign-in button's click to goToLoginScreen. Every lookup is required, so a missing id or a view
 * of the wrong type throws while binding. The one-argument constructor searches the target view
 * itself. unbind clears every bound field and the click listener; it may run only once, and a
 * second call throws IllegalStateException. Binding must be done before init uses any of these
 * fields.
 */
package com.dorbevan.landing.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.dorbevan.commons.ui.AnimatableIcon;
import com.facebook.drawee.view.SimpleDraweeView;

public class MixLandingView_ViewBinding implements Unbinder {
  private MixLandingView target;

  /**
   * Holds the sign-in button so unbind can remove its click listener later.
   */
  private View view2131296855;

  @UiThread
  public MixLandingView_ViewBinding(MixLandingView target) {
    // The view being bound is also the root searched for each id.
    this(target, target);
  }

  @UiThread
  public MixLandingView_ViewBinding(final MixLandingView target, View source) {
    this.target = target;

    View view;
    target.backgroundView = Utils.findRequiredView(source, R.id.background, "field 'backgroundView'");
    target.mixLayout = Utils.findRequiredView(source, R.id.mix_layout, "field 'mixLayout'");
    target.loginSignupLayout = Utils.findRequiredView(source, R.id.login_signup_layout, "field 'loginSignupLayout'");
    target.coverArt = Utils.findRequiredViewAsType(source, R.id.cover_art, "field 'coverArt'", SimpleDraweeView.class);
    target.teaserText = Utils.findRequiredViewAsType(source, R.id.teaser_text, "field 'teaserText'", TextView.class);
    target.googleButton = Utils.findRequiredViewAsType(source, R.id.google_button, "field 'googleButton'", Button.class);
    target.facebookButton = Utils.findRequiredViewAsType(source, R.id.facebook_button, "field 'facebookButton'", Button.class);
    // The sign-in button is looked up once as a plain View and then cast. The same reference fills
    // the field, is kept for unbind and receives the click listener.
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'goToLoginScreen'");
    target.signInButton = Utils.castView(view, R.id.sign_in_button, "field 'signInButton'", Button.class);
    view2131296855 = view;
    // The debouncing listener ignores a click that comes too soon after one it has already
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goToLoginScreen();
      }
    });
    target.emailField = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'emailField'", EditText.class);
    target.usernameField = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'usernameField'", EditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'passwordField'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_signup_button, "field 'loginButton'", Button.class);
    target.signupToggle = Utils.findRequiredViewAsType(source, R.id.signup_toggle, "field 'signupToggle'", TextView.class);
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.animatableIcon = Utils.findRequiredViewAsType(source, R.id.animatable_icon, "field 'animatableIcon'", AnimatableIcon.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MixLandingView target = this.target;
    // Clearing target before anything else makes any later unbind call throw, so the bindings are
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundView = null;
    target.mixLayout = null;
    target.loginSignupLayout = null;
    target.coverArt = null;
    target.teaserText = null;
    target.googleButton = null;
    target.facebookButton = null;
    target.signInButton = null;
    target.emailField = null;
    target.usernameField = null;
    target.passwordField = null;
    target.loginButton = null;
    target.signupToggle = null;
    target.loadingLayout = null;
    target.animatableIcon = null;

    // Removing the listener drops the button's reference to the target, so a button that is kept
    // around does not keep the view alive.
    view2131296855.setOnClickListener(null);
    view2131296855 = null;
  }
}
