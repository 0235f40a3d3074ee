/*
 * Robolectric tests of the logged-out screens: logging in, signing up, social log in, rich
 * onboarding after signup, and the forgotten-password flow. Each test reaches its form from the
 * launcher, where the onboarding walkthrough's skip leads to the signup form and its toggle
 * switches the same activity to the log-in form. Helpers fill the forms, find dialogs by their
 * title, and read intents the activity under test has queued; the server's store is read and
 * changed under its lock to seed failures or settings and to check the users, follows, resets and
 * request lines it has recorded. Failures and settings seeded in the store are removed in finally
 * blocks so later tests see the defaults.
 */
package com.dorbevan.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.ftux.LoginActivity;
import com.dorbevan.ftux.RichOnboardingActivity;
import com.dorbevan.ui.activities.ForgotPasswordActivity;
import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.OnboardingActivity;
import com.dorbevan.ui.fragments.onboarding.StandardLoginHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in, sign up, social log in, rich onboarding and forgot password: from the logged-out start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Starts the launcher as from the home screen, waits for the activity it routes to, then
     * creates that activity and returns it.
     */
    private static Activity openFromLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = launch(LauncherActivity.class, main).get();
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        return openNextStarted(launcher);
    }

    /** The walkthrough the launcher opens; its "skip" leads to the last page, the account form. */
    private static Activity signupPage() throws Exception {
        Activity a = openFromLauncher();
        assertTrue(a instanceof OnboardingActivity);
        a.findViewById(R.id.skip_text).performClick();
        // Running the main looper lets the page change settle before the form's fields are used.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The toggle switches the signup page's form to log-in mode in the same activity, so all the
     * helpers below take this one activity.
     */
    private static Activity loginPage() throws Exception {
        Activity a = signupPage();
        a.findViewById(R.id.signupToggleText).performClick();
        return a;
    }

    /**
     * Types the credentials and submits; any request and its answer are awaited by the caller.
     */
    private static void logInThroughForm(Activity a, String login, String password) {
        ((EditText) a.findViewById(R.id.login_username_email_field)).setText(login);
        ((EditText) a.findViewById(R.id.login_password_field)).setText(password);
        a.findViewById(R.id.login_submit_btn).performClick();
    }

    /**
     * Fills all three signup fields, then advances the main looper the keystroke delay plus 100 ms
     * so the pending user-name check has run; with a delay of D ms it idles D + 100 ms.
     */
    private static void fillSignup(Activity a, String login, String email, String password) {
        ((EditText) a.findViewById(R.id.login_username_email_field)).setText(login);
        ((EditText) a.findViewById(R.id.login_email_field)).setText(email);
        ((EditText) a.findViewById(R.id.login_password_field)).setText(password);
        // the live user-name check runs once typing pauses
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(StandardLoginHelper.DELAY_BETWEEN_KEYSTROKES_IN_MILLIS + 100));
    }

    /**
     * Returns the first shown MaterialDialog that is still showing and whose title equals the
     * given string resource, or null when there is none; tests poll it and then dismiss or click
     * through the same dialog.
     */
    private static MaterialDialog shownDialog(Activity a, int title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing()
                    && ((MaterialDialog) d).getTitleView().getText().toString().equals(a.getString(title))) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    /**
     * True when any MaterialDialog shown so far is still up; used to prove no progress or error
     * dialog appeared.
     */
    private static boolean anyMaterialDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing()) return true;
        }
        return false;
    }

    /**
     * Consumes the next queued intent and gives its class name, or null when nothing is queued.
     */
    private static String nextStarted(Activity a) {
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rightPasswordEntersTheApp() throws Exception {
        Activity a = loginPage();
        // The form accepts an email address; the server resolves it to the login name checked
        // below.
        logInThroughForm(a, "leila@example.com", "porchlight9");
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HomeOnlyActivity.class.getName(), nextStarted(a));
        assertEquals("leila", app().getAppData().currentUser.login);
        // The log-in activity finishes once it has opened home.
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordIsReportedAndNobodyIsLoggedIn() throws Exception {
        Activity a = loginPage();
        logInThroughForm(a, "leila", "wrongpass");
        // A wrong password is answered with the log-in error dialog and no navigation.
        waitFor(() -> shownDialog(a, R.string.login_error) != null);
        assertFalse(app().getAppData().loggedIn);
        assertNull(nextStarted(a));
    }

    @Test
    public void withTheServerDownBothFormsShowTheNetworkErrorAndWorkOnceItIsBack() throws Exception {
        ReplacementServer down = ReplacementServer.start(0);
        // The port is kept so a server can be started again at the same address later in the test.
        int port = down.port();
        Config.currentConfiguration.REQUEST_HOST = down.host();
        // With the server stopped, every request fails to connect.
        down.stop();
        Activity a = signupPage();
        fillSignup(a, "ines", "ines@example.com", "harbour5");
        a.findViewById(R.id.login_submit_btn).performClick();
        waitFor(() -> shownDialog(a, R.string.network_error) != null);
        shownDialog(a, R.string.network_error).dismiss();

        // Back to log-in mode in the same activity to check the second form under the same outage.
        a.findViewById(R.id.signupToggleText).performClick();
        logInThroughForm(a, "leila", "porchlight9");
        waitFor(() -> shownDialog(a, R.string.network_error) != null);
        // A failed connection must not be reported as wrong credentials.
        assertNull(shownDialog(a, R.string.login_error));
        shownDialog(a, R.string.network_error).dismiss();

        // Reusing the port makes REQUEST_HOST valid again without changing the configuration.
        ReplacementServer back = ReplacementServer.start(port);
        try {
            logInThroughForm(a, "leila", "porchlight9");
            waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(HomeOnlyActivity.class.getName(), nextStarted(a));
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            back.stop();
        }
    }

    @Test
    public void blankNameOrShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Activity a = loginPage();
        logInThroughForm(a, "", "porchlight9");
        EditText name = a.findViewById(R.id.login_username_email_field);
        assertEquals(a.getString(R.string.error_cannot_be_blank), String.valueOf(name.getError()));
        // The raw text is 6 characters, yet it is refused as too short: the check counts only the
        // 2 characters left between the spaces.
        logInThroughForm(a, "leila", "   ab ");
        EditText password = a.findViewById(R.id.login_password_field);
        assertEquals(a.getString(R.string.error_password_too_short), String.valueOf(password.getError()));
        assertFalse(anyMaterialDialogShowing()); // no "Logging in…" progress: no request went out
    }

    @Test
    public void facebookAndGoogleEndCancelledWithoutAnAccount() throws Exception {
        Activity a = loginPage();
        a.findViewById(R.id.facebook_button).performClick();
        // Nothing should be shown after the Facebook attempt, which ends cancelled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(anyMaterialDialogShowing());

        // Google: the Play-services client can't connect here; its own dialog is up from the page's start.
        ((ViewGroup) a.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the Play-services dialog ends the Google attempt, which the page reports with
        // the log-in error dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) d.cancel();
        }
        waitFor(() -> shownDialog(a, R.string.login_error) != null);
        assertFalse(app().getAppData().loggedIn);
        assertNull(nextStarted(a));
    }

    @Test
    public void signUpCreatesTheUserWhoCanThenLogIn() throws Exception {
        Activity a = signupPage();
        fillSignup(a, "nadia", "nadia@example.com", "lanternfly6");
        a.findViewById(R.id.login_submit_btn).performClick();
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HomeOnlyActivity.class.getName(), nextStarted(a));
        assertNull(nextStarted(a)); // entered once
        synchronized (server.store()) {
            // The account exists on the server with the email typed into the form.
            assertEquals("nadia@example.com", server.store().userByLogin("nadia").email);
        }
        logIn("nadia", "lanternfly6");
        // The password travels in the request bodies, never in an address.
        synchronized (server.store()) {
            // Every recorded request line is checked; the line itself is the failure message, so a
            // leak shows where it happened.
            for (String r : server.store().requests) assertFalse(r, r.contains("lanternfly6"));
        }
    }

    @Test
    public void newUsersHomeOpensBeforeItsFeedArrivesAndAsksForTheTrunkAFewTimesOnly() throws Exception {
        Activity a = signupPage();
        fillSignup(a, "ines", "ines@example.com", "saltmarsh4");
        ActivityController<HomeOnlyActivity> home;
        synchronized (server.store()) {
            // home opens before the trunk and the feed arrive
            server.store().failRoute("GET", "/trunk.json", 500, null);
            server.store().failRoute("GET", "/home-feed.json", 500, null);
        }
        try {
            a.findViewById(R.id.login_submit_btn).performClick();
            waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
            // Built with a controller, not opened from the intent directly, so the test can pause
            // and resume home later.
            home = Robolectric.buildActivity(HomeOnlyActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // no listening history yet: the tip is the plain home's
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDialog
                    && ((MaterialDialog) d).getTitleView().getText().toString().equals("Your home")));
            // every trunk request the home makes while the server fails arrives before it recovers
            int seen;
            // Samples the count, waits half a second of real time, and repeats until a whole quiet
            // period adds no trunk request, so every retry made during the outage has arrived.
            do {
                seen = trunkRequests();
                long quiet = System.currentTimeMillis() + 500;
                waitFor(() -> System.currentTimeMillis() > quiet);
            } while (trunkRequests() != seen);
        } finally {
            synchronized (server.store()) {
                // Cleared in finally so a failed assertion doesn't leave the routes failing for
                // later tests.
                server.store().clearFailures();
            }
        }
        int before = trunkRequests();
        home.pause().resume(); // back on home, the trunk and the feed arrive
        // Three seconds of real time, advancing the main looper 50 ms at each 10 ms step, so
        // answers arriving from the server are delivered and handled.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(app().getHomeController().getHomeFeed());
        int trunks = trunkRequests() - before; // for the drawer, the feed and the timeline
        // Fewer than 6 trunk requests after recovery; the count is the message if it fails.
        assertTrue("trunk requests: " + trunks, trunks < 6);
    }

    /**
     * Counts the recorded request lines that begin with a GET of the trunk, under the store's
     * lock.
     */
    private static int trunkRequests() {
        synchronized (server.store()) {
            int n = 0;
            for (String r : server.store().requests) if (r.startsWith("GET /trunk.json")) n++;
            return n;
        }
    }

    @Test
    public void signUpWithAnEmailInUseMarksTheEmailField() throws Exception {
        Activity a = signupPage();
        // The email belongs to an existing account, so signup is refused even with a new user
        // name.
        fillSignup(a, "freshname", "sofia@example.com", "deepfocus3");
        a.findViewById(R.id.login_submit_btn).performClick();
        EditText email = a.findViewById(R.id.login_email_field);
        waitFor(() -> email.getError() != null);
        // The refusal is shown on the email field, and no one is logged in.
        assertEquals(a.getString(R.string.error_email_in_use), email.getError().toString());
        assertFalse(app().getAppData().loggedIn);
        synchronized (server.store()) {
            // No account was created under the new name.
            assertNull(server.store().userByLogin("freshname"));
        }
    }

    @Test
    public void takenNameIsReportedByTheLiveCheck() throws Exception {
        Activity a = signupPage();
        // The name is already taken, so the live check marks it while the form is still being
        // filled.
        fillSignup(a, "tomasz", "tom2@example.com", "modular77");
        EditText name = a.findViewById(R.id.login_username_email_field);
        waitFor(() -> name.getError() != null);
        assertEquals(a.getString(R.string.error_username_taken), name.getError().toString());
        // A taken name also disables the submit button.
        assertFalse(a.findViewById(R.id.login_submit_btn).isEnabled());
    }

    @Test
    public void richOnboardingAfterSignUpFollowsThePickedArtists() throws Exception {
        Activity login;
        synchronized (server.store()) {
            // the launcher draws 1..101 and takes the rich branch when the draw is <= this percent
            server.store().settings.addProperty("rich_onboarding_experiment_pick3_percent", 101);
        }
        try {
            login = openFromLauncher();
        } finally {
            synchronized (server.store()) {
                // Back to 0, which no draw from 1 can reach, so later launches take the plain
                // branch.
                server.store().settings.addProperty("rich_onboarding_experiment_pick3_percent", 0);
            }
        }
        // The class name is the failure message, so a wrong branch shows which activity opened.
        assertTrue(login.getClass().getName(), login instanceof LoginActivity);
        fillSignup(login, "omar", "omar@example.com", "tidepool4");
        login.findViewById(R.id.login_submit_btn).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Activity rich = openNextStarted(login);
        assertTrue(rich instanceof RichOnboardingActivity);

        ((EditText) rich.findViewById(R.id.search_view)).setText("nila");
        // Gives the search 400 ms of main-looper time before the grid is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView grid = rich.findViewById(R.id.artist_list);
        // Picks the grid's first artist three times; after the first pick, that item differs as
        // the grid changes.
        for (int picked = 0; picked < 3; picked++) {
            waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
            if (picked == 0) {
                TextView first = grid.getChildAt(0).findViewById(R.id.artist_name);
                assertEquals("Nila Moss", first.getText().toString());
            }
            grid.getChildAt(0).performClick(); // then the grid shows artists like the picked ones
        }
        rich.findViewById(R.id.submit_button).performClick();
        waitFor(() -> Shadows.shadowOf(rich).peekNextStartedActivity() != null);
        assertEquals(HomeOnlyActivity.class.getName(), nextStarted(rich));
        synchronized (server.store()) {
            // The server has recorded exactly three follows for the new user.
            assertEquals(3, server.store().artistFollows.of(server.store().userByLogin("omar").id).size());
        }
    }

    @Test
    public void richOnboardingStripMovesUpOnADeselectAndEmptiesWithTheLast() throws Exception {
        logIn("tomasz", "modular77");
        openFromLauncher();
        // Rich onboarding is started directly, with a logged-in user and the app already launched.
        Activity rich = launch(RichOnboardingActivity.class, new Intent()).get();
        ((EditText) rich.findViewById(R.id.search_view)).setText("nila");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView grid = rich.findViewById(R.id.artist_list);
        RecyclerView strip = rich.findViewById(R.id.selected_arists);
        java.util.List<String> picked = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
            picked.add(((TextView) grid.getChildAt(0).findViewById(R.id.artist_name)).getText().toString());
            grid.getChildAt(0).performClick();
        }
        // the first pick goes: the other two move up and the third slot shows its number again
        strip.getChildAt(0).performClick();
        // Waits until the strip has no layout and no adapter update pending, so its children
        // reflect the removal.
        waitFor(() -> !strip.isLayoutRequested() && !strip.hasPendingAdapterUpdates());
        assertEquals(picked.get(1), ((TextView) strip.getChildAt(0).findViewById(R.id.artist_name)).getText().toString());
        assertEquals(picked.get(2), ((TextView) strip.getChildAt(1).findViewById(R.id.artist_name)).getText().toString());
        assertEquals("3", ((TextView) strip.getChildAt(2).findViewById(R.id.view_number)).getText().toString());
        // deselecting the last ones empties the strip
        strip.getChildAt(0).performClick();
        waitFor(() -> !strip.isLayoutRequested() && !strip.hasPendingAdapterUpdates());
        strip.getChildAt(0).performClick();
        waitFor(() -> !strip.isLayoutRequested() && !strip.hasPendingAdapterUpdates());
        // With every pick gone the first slot shows its number again and the skip button stays
        // visible.
        assertEquals("1", ((TextView) strip.getChildAt(0).findViewById(R.id.view_number)).getText().toString());
        assertEquals(View.VISIBLE, rich.findViewById(R.id.skip_button).getVisibility());
    }

    @Test
    public void forgotPasswordRecordsAResetForAKnownEmailOnly() throws Exception {
        Activity a = loginPage();
        a.findViewById(R.id.forgot_password_link).performClick();
        Activity forgot = openNextStarted(a);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        EditText email = forgot.findViewById(R.id.forgot_password_field);
        // An email with no account must be refused with the invalid-email dialog and no reset.
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        waitFor(() -> shownDialog(forgot, R.string.invalid_email_title) != null);
        shownDialog(forgot, R.string.invalid_email_title).dismiss();

        // Surrounding spaces are stripped: the reset is recorded for the bare address.
        email.setText(" jonah@example.com ");
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        waitFor(() -> shownDialog(forgot, R.string.password_recover) != null);
        synchronized (server.store()) {
            // Exactly one reset, so the refused email left no record.
            assertEquals(1, server.store().resets.size());
            assertEquals("jonah@example.com", server.store().resets.get(0).email);
        }
        shownDialog(forgot, R.string.password_recover).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the recovery dialog closes the screen.
        assertTrue(forgot.isFinishing());
    }
}
