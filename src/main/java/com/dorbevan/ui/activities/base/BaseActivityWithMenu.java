/*
 * Wraps each screen's layout in a shell holding a MenuFragment and a content area, and shows that
 * menu either beside the content at all times or as a sliding panel. onCreate reads the
 * large-screen flag, creating the app's DeviceManager if there is none, and picks the menu type
 * from it. setContentView then merges the matching shell with the subclass layout and installs the
 * menu. In sliding mode, two translate animations move the content by the menu width, and one
 * shared listener flips isMenuOpen only when an animation ends. onStart also sends a user who is
 * not logged in to the login screen when the autoLogin flag is still false after an auto-login
 * attempt, except on AboutActivity.
 */
package com.dorbevan.ui.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.manager.DeviceManager;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.activities.AboutActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.fragments.MenuFragment;
import com.dorbevan.util.Logger;

public class BaseActivityWithMenu extends BaseActivityWithActionbar {
    private static final int SYSTEM_MENU_TOGGLE_DRAWER_ID = 22343202; // Item id of the HOME button that toggles the menu
    public static final int MENU_TYPE_SLIDING = 1;
    public static final int MENU_TYPE_PERSISTENT = 2;
    private static final int SHELL_LAYOUT_SLIDING_MENU = R.layout.shell_menu_activity;
    private static final int SHELL_LAYOUT_PERSISTANT_MENU = R.layout.shell_menu_persistent_activity;
    private static final int MENU_ANIMATION_SHOW_SPEED = 350; // ms
    private static final int MENU_ANIMATION_HIDE_SPEED = 350; // ms

    /**
     * Replaced by a new fragment on every setContentView call, and null before the first call, so
     * getMenuFragment returns null until then.
     */
    private MenuFragment menu;

    /**
     * Matters only in sliding mode. It is flipped at the end of each slide animation and forced to
     * false by hideMenu.
     */
    protected boolean isMenuOpen;
    private View contentView;
    private View menuView;
    private TranslateAnimation slideOutContentAnim;
    private TranslateAnimation slideBackContentAnim;
    /**
     * Copied from DeviceManager in onCreate. Together with landscape orientation, it is the only
     * input to determineMenuType.
     */
    protected boolean largeScreen;
    protected int menuType;
    /**
     * Kept in step with menuType as a side effect of determineMenuType. The sliding-only code
     * paths test this flag rather than menuType.
     */
    protected boolean persistentMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates and registers a DeviceManager on the app singleton when none exists yet, so
        // later activities reuse that instance.
        if (DorbevanApp.getInstance().getDeviceManager() != null) {
            largeScreen = DorbevanApp.getInstance().getDeviceManager().largeScreen;
        } else {
            DorbevanApp.getInstance().setDeviceManager(new DeviceManager(getApplicationContext()));
            largeScreen = DorbevanApp.getInstance().getDeviceManager().largeScreen;
        }

        // Must come after largeScreen is set, since determineMenuType reads it. It also sets
        // persistentMenu, so a later setContentView picks the matching shell.
        menuType = determineMenuType();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Example: a large-screen device turning from portrait to landscape goes from
        // MENU_TYPE_SLIDING (1) to MENU_TYPE_PERSISTENT (2) and takes the first branch. A small
        // screen always stays at 1 and takes the second branch.
        int newMenuType = determineMenuType();
        if (newMenuType != menuType) {
            menuType = newMenuType;
            resetRootView();
        } else {
            // menu type did not change but menu animations should be resetted
            if (!persistentMenu) {
                // The screen width may have changed, so the menu is closed and the animations are
                // rebuilt with a menu width taken from the new display metrics.
                hideMenu();
                initSlidingMenuAnimation();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true whatever the superclass returns, so the options menu is shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In persistent mode, or for any other item, the superclass handles the selection. Only
        // the toggle id in sliding mode opens or closes the menu, and every item is reported as
        // handled.
        if (persistentMenu || item.getItemId() != SYSTEM_MENU_TOGGLE_DRAWER_ID) {
            super.onOptionsItemSelected(item);
        } else {
            toggleMenu();
        }
        return true;
    }

    private int determineMenuType() {
        // Sliding is the default; only a large screen in landscape gives the persistent type.
        int newMenuType = MENU_TYPE_SLIDING;

        if (largeScreen == true) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                newMenuType = MENU_TYPE_PERSISTENT;
            }
        }

        // Side effect: every call also updates persistentMenu.
        persistentMenu = (newMenuType == MENU_TYPE_PERSISTENT);

        return newMenuType;
    }

    @Override
    public void setContentView(int layoutResID) {

        // The subclass layout is not inflated on its own but merged into a shell chosen by the
        // current menu type.
        final int layoutId = (persistentMenu) ?
                SHELL_LAYOUT_PERSISTANT_MENU : SHELL_LAYOUT_SLIDING_MENU;

        mergeLayouts(layoutId, layoutResID);

        // Runs after the merge because it looks up R.id.content and R.id.menu in the merged shell.
        initMenu();
    }

    private void initMenu() {

        menu = new MenuFragment();

        // commitAllowingStateLoss lets the menu be added after state was saved. The add may then
        // be lost if the activity is restored. replace drops a menu restored with the activity or
        // left in an older shell, so only one menu remains.
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.menu, menu)
        .commitAllowingStateLoss();

        contentView = findViewById(R.id.content);
        menuView = findViewById(R.id.menu);


        // Persistent mode needs no menu button and no animations; the menu stays as laid out in
        // its shell.
        if (!persistentMenu) {
            initSlidingMenu();
        }
    }

    private void initSlidingMenu() {
        // Add HOME button to ActionBar
        View enuButton = addMenuButton(R.layout.actionbar_button_menu);
        enuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });

        rootView.setClickable(true);
        initSlidingMenuAnimation();

    }

    protected void initSlidingMenuAnimation() {
        // Shrink the menu if the screen is too narrow for the predefined width
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int screenWidth = metric.widthPixels;
        final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.menu_button_size);
        final int predefinedMenuWidth = getResources().getDimensionPixelSize(R.dimen.menu_width);
        final int menuSize;
        // Example: with a 320 px menu and a 48 px button, a 700 px screen is not below 640, so the
        // menu keeps 320 px. A 600 px screen gives 600 − 48 = 552 px, leaving a strip of content
        // as wide as the button.
        if (screenWidth < predefinedMenuWidth * 2) {
            menuSize = screenWidth - buttonWidth;
        } else {
            // Menu width as specified in R.dimens
            menuSize = predefinedMenuWidth;
        }
        menuView.setLayoutParams(new FrameLayout.LayoutParams(menuSize, FrameLayout.LayoutParams.MATCH_PARENT));

        // One listener serves both animations and tells opening from closing by isMenuOpen, which
        // keeps its pre-animation value until onAnimationEnd flips it.
        final Animation.AnimationListener enuAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When closing, the content is raised so it slides back over the menu. When
                // opening, the menu is made visible under the content before the content slides
                // away.
                if (isMenuOpen) {
                    contentView.bringToFront();
                } else {
                    menuView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isMenuOpen changes only here, so toggleMenu called in the middle of an animation
                // still sees the old state.
                isMenuOpen = !isMenuOpen;
                if (isMenuOpen) {
                    menuView.bringToFront();
                    disableContentView();
                } else {
                    menuView.setVisibility(View.GONE);
                    enableContentView();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        // Moves the content right by menuSize pixels, and the reverse animation returns it from
        // menuSize to 0. Neither sets fillAfter, so after each run the listener hides or shows the
        // content itself.
        slideOutContentAnim = new TranslateAnimation(0, menuSize, 0, 0);
        slideOutContentAnim.setDuration(MENU_ANIMATION_SHOW_SPEED);
        slideOutContentAnim.setInterpolator(new DecelerateInterpolator());
        slideOutContentAnim.setAnimationListener(enuAnimationListener);
        slideBackContentAnim = new TranslateAnimation(menuSize, 0, 0, 0);
        slideBackContentAnim.setDuration(MENU_ANIMATION_HIDE_SPEED);
        slideBackContentAnim.setInterpolator(new DecelerateInterpolator());
        slideBackContentAnim.setAnimationListener(enuAnimationListener);
        // Starts closed, matching isMenuOpen's default of false.
        menuView.setVisibility(View.GONE);
    }

    public MenuFragment getMenuFragment() {
        return menu;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only in persistent mode is the transition overridden, so screen changes fade in and out.
        if (persistentMenu) {
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }


        // Check login status
        checkLoginStatus();
    }

    /**
     * Reads the autoLogin flag right after autoLogin returns. If the flag is false, it starts the
     * login/sign-up screen and finishes this activity, so Back does not return here.
     */
    private void checkLoginStatus()
    {
        //Do a check of login.  If they aren't logged in, take them to the login screen
        // Skip if it's the about screen, since that's available to everyone
        if (this instanceof AboutActivity)
        {
            return;
        }

        Logger.d("BaseActivityWithMenu: Checking Login Status()");

        boolean loggedIn = DorbevanApp.getInstance().getAppData().loggedIn;
        if (loggedIn == false)
        {
            Logger.d("BaseActivityWithMenu: User is not loggedIn, attempting autologin()");
            UserManager userManager = new UserManager(this);
            userManager.autoLogin();

            if (DorbevanApp.getInstance().getAppData().autoLogin == false)
            {
                Logger.d("BaseActivityWithMenu: autologin Failed - Redirecting to Login Screen ");
                Intent intent = DorbevanIntentFactory.loginSignUpIntent();
                startActivity(intent);
                finish();

            }
            Logger.d("BaseActivityWithMenu: autologin OK");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (persistentMenu) {
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An open sliding menu is dropped without animation when the activity stops, so the
        // activity comes back with the menu closed.
        if (!persistentMenu && isMenuOpen) {
            hideMenu();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu, and only otherwise leaves the activity.
        if (!persistentMenu && isMenuOpen) {
            closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    public void openMenu() {
        // isMenuOpen stays false until this animation ends and its listener completes the opening.
        contentView.startAnimation(slideOutContentAnim);
        DorbevanApp app = (DorbevanApp) getApplication();
        // Each opening of the menu is reported to the app tracker.
        app.getTracker().onHomeScreen();
    }

    public void closeMenu() {
        contentView.startAnimation(slideBackContentAnim);

    }

    public void toggleMenu() {
        if (isMenuOpen) {
            closeMenu();
        } else {
            // When the user is not logged in, auto-login is tried first, but the menu opens on
            // either outcome; only the log message differs.
            if (DorbevanApp.getInstance().getAppData().loggedIn)
            {
                openMenu();
            }
            else
            {
                Logger.d("WARNING: When pressing HOME BUTTON the user is not loggedIn.");
                UserManager userManager = new UserManager(this);
                userManager.autoLogin();
                if (DorbevanApp.getInstance().getAppData().autoLogin == true)
                {
                    Logger.d("BaseACtivity: We were able to autologin");
                    openMenu();
                }
                else
                {
                    Logger.d("BaseACtivity: unable to autologin");
                    openMenu(); // open the menu anyway
                }
            }
        }
    }

    public void hideMenu() {
        // Resets the state at once without animation, unlike closeMenu, and puts the content back
        // above the menu.
        isMenuOpen = false;
        menuView.setVisibility(View.GONE);
        enableContentView();
        contentView.bringToFront();
    }

    /**
     * While the menu is open, the content is gone and a tap on the root view calls toggleMenu,
     * which closes the menu.
     */
    private void disableContentView() {
        contentView.setVisibility(View.GONE);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    private void enableContentView() {
        contentView.setVisibility(View.VISIBLE);
        // With the listener removed, taps on the root view do nothing while the content is shown.
        rootView.setOnClickListener(null);
    }

}
