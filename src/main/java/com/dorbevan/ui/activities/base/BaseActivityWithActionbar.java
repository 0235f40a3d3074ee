/*
 * Wraps each screen's layout inside a shell layout that has a custom action bar above a content
 * container. Calling setContentView with a layout id inflates the shell, drops the content into
 * the container, and installs the shell as the real content view. After that, the title setters
 * and the add-button helpers work on the bar. onCreate must run before setContentView, because the
 * inflater is created there.
 */
package com.dorbevan.ui.activities.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbevan.R;

public class BaseActivityWithActionbar extends BaseActivity {
    protected ViewGroup actionBar;
    protected TextView actionBarTitle;
    protected ViewGroup contentLayoutContainer;
    protected View rootView;
    /**
     * Created in onCreate.
     */
    protected LayoutInflater inflator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflator = LayoutInflater.from(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every subclass call with a layout id goes through the shell, so no layout can bypass it
        // through this method.
        mergeLayouts(R.layout.shell_actionbar_layout, layoutResID);
    }

    protected void mergeLayouts(int baseLayoutId, int contentLayouId) {
        rootView = inflator.inflate(baseLayoutId, null);
        actionBar = (ViewGroup) rootView.findViewById(R.id.actionbar);
        actionBarTitle = (TextView) actionBar.findViewById(R.id.title);
        contentLayoutContainer = (ViewGroup) rootView.findViewById(R.id.content_layout_container);

        // Id 0 means no content layout, leaving the container empty for fragments, as
        // TracklistingActivity uses it.
        if (contentLayouId != 0) {
            contentLayoutContainer.addView(inflator.inflate(contentLayouId, null));
        }

        resetRootView();
    }

    protected void resetRootView() {
        // Calls the View overload on the superclass, so this does not loop back into the
        // overridden int version.
        super.setContentView(rootView);
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    public void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // actionBarTitle is set only by mergeLayouts, so both title setters need setContentView to
        // have run first.
        actionBarTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        actionBarTitle.setText(title);
    }

    // Add a new actionbar button
    public ImageButton addActionBarButton(int iconId) {
        ImageButton button = (ImageButton) inflator.inflate(R.layout.actionbar_button, null);
        button.setImageResource(iconId);
        // Buttons are appended after the existing children, so each later call places its button
        // further along the bar.
        actionBar.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    // Add a new actionbar button
    public Button addActionBarButton(int iconId, int textId) {
        Button button = (Button) inflator.inflate(R.layout.actionbar_button_w_text, null);
        button.setText(textId);
        button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        actionBar.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    // Add a menu button at the start of the actionbar
    public View addMenuButton(int menuButtonLayoutId) {
        View button = inflator.inflate(menuButtonLayoutId, actionBar, false);
        // Index 0 places the button before the title. The title's left padding is widened so the
        // text clears the button, while its other padding is kept.
        actionBar.addView(button, 0);
        actionBarTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.actionbar_title_w_menu_padding),
                actionBarTitle.getPaddingTop(), actionBarTitle.getPaddingRight(),
                actionBarTitle.getPaddingBottom());
        return button;
    }

    // Add a new actionbar album button
    public ImageView addActionBarAlbumButton() {
        ImageView button = (ImageView) inflator.inflate(R.layout.actionbar_button_album, null);
        // A 30 by 30 dp square with 3 dp before it and 10 dp after it, converted with dipToPixels.
        // At density 2 that is 60 px square with 6 px and 20 px margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dipToPixels(30), dipToPixels(30));
        lp.setMargins(dipToPixels(3), 0, dipToPixels(10), 0);
        actionBar.addView(button, lp);
        return button;
    }

    public ProgressBar addSpinner() {
        // Inflating against actionBar without attaching gives the spinner layout params of the
        // bar's type before addView appends it at the end.
        ProgressBar spinner = (ProgressBar) inflator.inflate(R.layout.actionbar_spinner, actionBar, false);
        actionBar.addView(spinner);
        return spinner;
    }
}
