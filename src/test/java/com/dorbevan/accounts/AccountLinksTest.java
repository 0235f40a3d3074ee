/*
 * Robolectric tests of entries into the app other than a plain start, and of leaving it. A
 * password-reset link makes the launcher start the update screen for a result, and the result is
 * handed back by hand to see the launcher open home; a mix link while logged out lands on a teaser
 * page whose log-in form then opens that mix; logging out from the home drawer stops playback,
 * forgets the user and returns to onboarding. Reset records are put into the server's store, and
 * read back from it, under the store's lock.
 */
package com.dorbevan.accounts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.controllers.music.MusicService;
import com.dorbevan.landing.MixDeepLinkLandingActivity;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.OnboardingActivity;
import com.dorbevan.ui.activities.UpdatePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import replacement.Model.PasswordReset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The password link, a mix link while logged out, and logging out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinksTest extends AppTestSupport {

    /**
     * Builds a view intent for the app's link host followed by the given path and query, the shape
     * the launcher receives from a tapped link.
     */
    private static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example" + pathAndQuery));
    }

    /**
     * Starts the launcher with the given intent, waits until it queues the next activity, then
     * creates that activity and returns it.
     */
    private static Activity openFromLauncher(Intent intent) throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class, intent).get();
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        return openNextStarted(launcher);
    }

    /**
     * Consumes the next queued intent, so a second call shows whether anything further was
     * started; gives null when nothing is queued.
     */
    private static String nextStarted(Activity a) {
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Both fields get the same text, so a mismatch between them can't be why a submission is
     * refused.
     */
    private static void typeNewPassword(Activity update, String password) {
        ((EditText) update.findViewById(R.id.update_password_field)).setText(password);
        ((EditText) update.findViewById(R.id.update_password_repeat_field)).setText(password);
        update.findViewById(R.id.update_password_btn).performClick();
    }

    @Test
    public void passwordLinkSetsANewPasswordThatWorksAtTheNextLogin() throws Exception {
        PasswordReset reset = new PasswordReset();
        synchronized (server.store()) {
            // The user id comes from the store's existing user, so the token belongs to a real
            // account.
            reset.userId = server.store().userByLogin("kwame").id;
            reset.email = "kwame@example.com";
            reset.token = "reset4kwame";
            server.store().resets.add(reset);
        }
        LauncherActivity launcher = launch(LauncherActivity.class, link("/edit_password?user_token=reset4kwame")).get();
        // The update screen is started for a result, so it shows up only in the for-result queue.
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivityForResult() != null);
        // Kept so the same request can be answered at the end of the test.
        Intent request = Shadows.shadowOf(launcher).peekNextStartedActivityForResult().intent;
        Activity update = openNextStarted(launcher);
        assertTrue(update instanceof UpdatePasswordActivity);
        typeNewPassword(update, "viola"); // 5 characters: the app allows 4 or more
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(update).getResultCode());
        synchronized (server.store()) {
            // Read under the lock, like every other access to the store.
            assertTrue(reset.used);
        }

        // Feeds RESULT_OK back to the launcher as if the update screen had returned; the launcher
        // then opens home.
        Shadows.shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(HomeOnlyActivity.class.getName(), nextStarted(launcher));
        // The test helper logs in with the new password, which the server has accepted in place of
        // the old one.
        logIn("kwame", "viola");
    }

    @Test
    public void unknownPasswordLinkIsReportedExpired() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class, link("/edit_password?user_token=nosuchtoken")).get();
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivityForResult() != null);
        Activity update = openNextStarted(launcher);
        typeNewPassword(update, "trombone12");
        // The dialog must be a MaterialDialog and still showing, not merely the last one created.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(update.getString(R.string.invalid_token_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The update screen stays open and nobody is logged in when the token is unknown.
        assertFalse(update.isFinishing());
        assertFalse(app().getAppData().loggedIn);
    }

    @Test
    public void mixLinkWhileLoggedOutLandsOnTheMixAndLoggingInOpensIt() throws Exception {
        Activity landing = openFromLauncher(link("/mixes/103"));
        assertTrue(landing instanceof MixDeepLinkLandingActivity);
        TextView teaser = landing.findViewById(R.id.teaser_text);
        // The teaser shows the mix's name once its data has arrived from the server.
        waitFor(() -> teaser.getText().toString().contains("Voltage"));
        // The page draws, its background a gradient of the mix's palette.
        landing.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        // The sign-in button switches the landing page to its log-in form, whose submit button
        // reads log in rather than sign up.
        landing.findViewById(R.id.sign_in_button).performClick();
        Button logIn = landing.findViewById(R.id.login_signup_button);
        assertEquals(landing.getString(R.string.log_in), logIn.getText().toString());
        ((EditText) landing.findViewById(R.id.username_field)).setText("tomasz");
        ((EditText) landing.findViewById(R.id.password_field)).setText("modular77");
        logIn.performClick();
        waitFor(() -> Shadows.shadowOf(landing).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(landing).getNextStartedActivity();
        assertEquals(MixSetActivity.class.getName(), next.getComponent().getClassName());
        // The mix id travels as an int extra; -1 is returned only when the extra is absent.
        assertEquals(103, next.getIntExtra("com.dorbevan.EXTRA_MIX_ID", -1));
        assertEquals("tomasz", app().getAppData().currentUser.login);
    }

    @Test
    public void logOutFromTheDrawerStopsPlaybackAndClearsTheUser() throws Exception {
        logIn("sofia", "deepfocus3");
        Activity home = openFromLauncher(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(home instanceof HomeOnlyActivity);
        // A user logs out of a home that has loaded: no answer for the trunk is still on its way.
        waitFor(() -> app().getHomeController().getTrunk() != null);
        RecyclerView drawer = home.findViewById(R.id.left_drawer);
        // Measured at a fixed 1000 px width and laid out by hand, so the drawer's rows exist as
        // children that can be searched.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        drawer.layout(0, 0, 1000, drawer.getMeasuredHeight());
        View logout = null;
        // The row whose text equals the logout string is the one clicked; with no such row logout
        // stays null and the click below throws.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView t = drawer.getChildAt(i).findViewById(R.id.drawer_text_item);
            if (t != null && t.getText().toString().equals(home.getString(R.string.logout))) logout = drawer.getChildAt(i);
        }
        logout.performClick();
        // Lets the logout work posted to the main looper run before its effects are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent service = Shadows.shadowOf(app()).getNextStartedService();
        // Skips started services until one carries the "shutdown" action; if none does, service
        // ends up null and the next line throws.
        while (service != null && !"shutdown".equals(service.getAction())) {
            service = Shadows.shadowOf(app()).getNextStartedService();
        }
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        assertFalse(app().getAppData().loggedIn);
        // The stored user id reads -1, the value the preference gives once no user is stored.
        assertEquals(-1, new PreferenceManager(app()).getIntPreference(R.string.user_id_key));
        assertNull(app().getHomeController().getTrunk());

        // Logging out started the launcher, which, with no user, routes to onboarding.
        Activity start = openNextStarted(home);
        assertTrue(start instanceof LauncherActivity);
        waitFor(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(OnboardingActivity.class.getName(), nextStarted(start));
    }
}
