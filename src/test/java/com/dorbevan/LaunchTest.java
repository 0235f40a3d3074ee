/*
 * Robolectric tests of where the launcher sends a user at start: onboarding when logged out or
 * when the server can't be reached, home when logged in, a blocking web page when the remote
 * settings name one, a retry dialog after repeated server errors, and a crash dialog on the start
 * after a crash. Each test starts LauncherActivity with a home-screen intent, waits until it has
 * queued its next activity, then either reads that intent or opens it and checks the screen. The
 * replacement server's store is shared by all tests; every change to it is made under its lock and
 * undone in a finally block so later tests see the default settings.
 */
package com.dorbevan;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.error.DorbevanUncaughtExceptionHandler;
import com.dorbevan.killswitch.KillswitchActivity;
import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.OnboardingActivity;
import com.dorbevan.ui.views.recycler.CardRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    /**
     * Starts the launcher as the home screen would, then polls until it has queued another
     * activity. It returns the launcher rather than the intent so each test can choose to peek at,
     * consume or open that next activity.
     */
    private LauncherActivity launchAndWait() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = launch(LauncherActivity.class, main).get();
        final ShadowActivity shadow = Shadows.shadowOf(launcher);
        // Peeking leaves the intent queued, so the caller can still consume it or open it.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return launcher;
    }

    @Test
    public void loggedOutStartFetchesSettingsAndOpensOnboarding() throws Exception {
        LauncherActivity launcher = launchAndWait();
        assertEquals(OnboardingActivity.class.getName(),
                Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The remote settings must already be stored by the time the launcher has routed, even for
        // a logged-out user.
        assertTrue(app().getAppData().getApplicationRemoteSettings() != null);
    }

    @Test
    public void loggedInStartFetchesTrunkAndFeedThenOpensHome() throws Exception {
        logIn("mira", "sunrise42");
        app().getHomeController().reset(); // a new start knows only the stored user
        LauncherActivity launcher = launchAndWait();
        // Peek, not get: openNextStarted below still needs this intent.
        assertEquals(HomeOnlyActivity.class.getName(),
                Shadows.shadowOf(launcher).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(app().getHomeController().getTrunk() != null);

        HomeOnlyActivity home = (HomeOnlyActivity) openNextStarted(launcher);
        final RecyclerView cards = (RecyclerView) home.findViewById(R.id.recycler_view);
        // The adapter holds more than one item only once content beyond a single entry has been
        // added, so the first card can then be scrolled to.
        waitFor(() -> cards.getAdapter().getItemCount() > 1);
        assertEquals(home.getString(R.string.home), home.getTitle().toString());
        // The first card, below the timeline and the home message: the trunk's sponsored mix.
        cards.scrollToPosition(((CardRecyclerAdapter) cards.getAdapter()).getHeaderViewCount());
        // Running the main looper lets the scroll and the binding of the new row happen before the
        // view tree is searched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String firstMix = app().getHomeController().getTrunk().android_home_sponsored_mix.name;
        // texts collects only TextViews that are shown, so this proves the mix name is on screen
        // and not just held by the adapter.
        assertTrue(texts(home.getWindow().getDecorView()).contains(firstMix));
    }

    @Test
    public void killswitchUrlShowsThatPageAndGoesNoFurther() throws Exception {
        // The launcher is expected to load exactly this address in the killswitch page; the path
        // matters only for that comparison.
        String url = "http://" + server.host() + "/blocked";
        synchronized (server.store()) {
            server.store().settings.addProperty("app_killswitch_url", url);
        }
        try {
            LauncherActivity launcher = launchAndWait();
            // The launcher finishes itself when it hands over to the killswitch page.
            assertTrue(launcher.isFinishing());
            KillswitchActivity kill = (KillswitchActivity) openNextStarted(launcher);
            WebView page = (WebView) kill.findViewById(R.id.killswitch_web_view);
            assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());
            // Ten seconds of main-looper time give any delayed navigation the chance to run; none
            // may leave the killswitch page.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertNull(Shadows.shadowOf(kill).getNextStartedActivity());
        } finally {
            synchronized (server.store()) {
                // Removing the property again lets every later test launch normally.
                server.store().settings.remove("app_killswitch_url");
            }
        }
    }

    @Test
    public void onboardingPagesSwipeThroughToTheLoginPage() throws Exception {
        OnboardingActivity onboarding = (OnboardingActivity) openNextStarted(launchAndWait());
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.viewpager);
        // Starts at 1 because each pass swipes once and then expects that page index; with 3 pages
        // the loop checks pages 1 and 2 and ends on the last one.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.beginFakeDrag();
            for (int i = 0; i < 10; i++) {
                // Ten drags of width/12 move the pager 10/12 of a page to the left, past half a
                // page, so it settles on the next page; at a width of 480 that is ten 40 px steps,
                // 400 px in all.
                pager.fakeDragBy(-pager.getWidth() / 12f);
            }
            pager.endFakeDrag();
            // Robolectric draws no frames: a second of them settles the page as drawing would
            for (int frame = 0; frame < 60; frame++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                // computeScroll advances the pager's settle animation by one frame's worth of
                // scroller time.
                pager.computeScroll();
            }
            assertEquals(page, pager.getCurrentItem());
        }
        // The last onboarding page is the signup one, and its submit button is visible there.
        assertEquals("signup", onboarding.getPageName());
        assertTrue(onboarding.findViewById(R.id.login_submit_btn).isShown());
    }

    @Test
    public void serverErrorShowsRetryDialogAndRetryWhenAskedOpensHome() throws Exception {
        logIn("mira", "sunrise42");
        app().getHomeController().reset();
        synchronized (server.store()) {
            // Every GET of the trunk now answers 500 until clearFailures, so both the silent retry
            // and the next attempt fail.
            server.store().failRoute("GET", "/trunk.json", 500, "{\"status\":\"500 Internal Server Error\"}");
        }
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LauncherActivity launcher = launch(LauncherActivity.class, main).get();
            // the first failure retries silently after 2 s; the second shows the dialog
            waitFor(() -> {
                // Each poll advances a second of main-looper time, so the 2 s retry delay passes
                // within a couple of polls.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            });
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(launcher.getString(R.string.e8t_fail), dialog.getTitleView().getText().toString());
            // While the dialog is up the launcher must not have navigated anywhere.
            assertNull(Shadows.shadowOf(launcher).peekNextStartedActivity());

            synchronized (server.store()) {
                // Failures are cleared before the retry is pressed, so the retried request
                // succeeds and the launcher can move on to home.
                server.store().clearFailures();
            }
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertFalse(dialog.isShowing());
            final ShadowActivity shadow = Shadows.shadowOf(launcher);
            waitFor(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(HomeOnlyActivity.class.getName(),
                    shadow.peekNextStartedActivity().getComponent().getClassName());
        } finally {
            synchronized (server.store()) {
                // Cleared again here in case an assertion failed before the earlier clear.
                server.store().clearFailures();
            }
        }
    }

    @Test
    public void crashIsHandedOnAndTheNextStartShowsTheCrashDialogOnce() throws Exception {
        logIn("mira", "sunrise42");
        final List<Throwable> handedOn = new ArrayList<>();
        // Kept so the runner's handler is back in place after this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records what is handed on instead of letting it reach the test runner.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            // as the app installs it at its start, over the handler found there
            new DorbevanUncaughtExceptionHandler(app()).uncaughtException(Thread.currentThread(), new IllegalStateException());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The crash handler passed the exception on to the previous default handler exactly once.
        assertEquals(1, handedOn.size());
        // Handling the crash also logs the user out.
        assertFalse(app().getAppData().loggedIn);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = launch(LauncherActivity.class, main).get();
        // The crash dialog is shown during the launcher's start, so no waiting is needed to find
        // it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.dialog_crash_title), dialog.getTitleView().getText().toString());
        assertNull(Shadows.shadowOf(launcher).peekNextStartedActivity());
        // The crash flag is cleared as soon as the dialog is shown, so a later start won't show it
        // again.
        assertFalse(app().didCrashOnLastLaunch());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Only after the user confirms the dialog does the launcher go on to its next screen.
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
    }

    @Test
    public void serverDownLoggedOutStillOpensOnboardingOnce() throws Exception {
        // Port 0 asks for any free port; stopping the server right after leaves REQUEST_HOST
        // pointing at an address nothing listens on.
        ReplacementServer down = ReplacementServer.start(0);
        Config.currentConfiguration.REQUEST_HOST = down.host();
        down.stop();
        ShadowActivity shadow = Shadows.shadowOf(launchAndWait());
        assertEquals(OnboardingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second read finds nothing: the failed fetch did not make the launcher open onboarding
        // twice.
        assertNull(shadow.getNextStartedActivity());
    }

    /**
     * Depth-first walk that collects the text of every shown TextView, parent before children; for
     * a view that is not a ViewGroup the loop condition is false at once and only the view itself
     * is checked.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
