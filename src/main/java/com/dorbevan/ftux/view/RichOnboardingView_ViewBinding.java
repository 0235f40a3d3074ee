/*
 * Connects RichOnboardingView's annotated fields and click methods to views found in a source
 * view, and undoes this in unbind. The constructor looks up each id and casts the result, wiring
 * the skip and submit buttons to the view's click methods. It keeps those two buttons so unbind
 * can remove their listeners, then nulls every bound field on the target.
 */
package com.dorbevan.ftux.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbevan.R;
import com.dorbevan.ui.views.SearchView;

public class RichOnboardingView_ViewBinding implements Unbinder {
  private RichOnboardingView target;

  private View skipButtonView;

  private View submitButtonView;

  @UiThread
  public RichOnboardingView_ViewBinding(RichOnboardingView target) {
    // With no separate source, the view itself is searched for its children.
    this(target, target);
  }

  @UiThread
  public RichOnboardingView_ViewBinding(final RichOnboardingView target, View source) {
    this.target = target;

    View view;
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.artistList = Utils.findRequiredViewAsType(source, R.id.artist_list, "field 'artistList'", RecyclerView.class);
    target.selectedArtists = Utils.findRequiredViewAsType(source, R.id.selected_arists, "field 'selectedArtists'", RecyclerView.class);
    // The skip and submit buttons are found once and serve as both the field value and the click
    // target, so the error text names both.
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'onClickSkipButton'");
    target.skipButton = Utils.castView(view, R.id.skip_button, "field 'skipButton'", Button.class);
    skipButtonView = view;
    // The debouncing listener drops a click that arrives while a previous click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkipButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'onClickSubmitButton'");
    target.submitButton = Utils.castView(view, R.id.submit_button, "field 'submitButton'", Button.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmitButton();
      }
    });
    target.chooseMore = Utils.findRequiredViewAsType(source, R.id.choose_three, "field 'chooseMore'", Button.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.promptView = Utils.findRequiredView(source, R.id.prompt_text, "field 'promptView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RichOnboardingView target = this.target;
    // Clearing target first makes a second unbind fail here instead of running on a released view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.artistList = null;
    target.selectedArtists = null;
    target.skipButton = null;
    target.submitButton = null;
    target.chooseMore = null;
    target.loadingView = null;
    target.promptView = null;

    // The saved button references let the listeners be removed after the target's fields are
    // already null.
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
