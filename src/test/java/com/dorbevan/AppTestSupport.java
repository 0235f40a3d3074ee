package com.dorbevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.manager.UserManager;

import replacement.ReplacementServer;

/** Runs the app against the replacement server (stubs/server) on this machine. */
public abstract class AppTestSupport {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        Config.currentConfiguration.REQUEST_HOST = server.host();
        Config.currentConfiguration.USE_SECURE_API = false;
    }

    /**
     * Waits for the threads that ExoMediaPlayerDelegate.prepareAsync starts, then runs what they
     * posted: left on the main looper, it would run in the next test, before its app exists. What
     * runs may start another such thread, so this repeats until none is left.
     */
    @After
    public void letPreparingPlayersPost() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        do {
            while (preparingPlayer() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (preparingPlayer() && System.currentTimeMillis() < end);
    }

    private static boolean preparingPlayer() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread that has not run yet has no frames.
            if (thread.getKey().getName().matches("Thread-\\d+") && thread.getValue().length == 0) return true;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.dorbevan.mediaplayer.ExoMediaPlayerDelegate")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static DorbevanApp app() {
        return (DorbevanApp) org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Logs in through the app's own UserManager, as the login screen does, and waits for the answer. */
    protected static void logIn(String login, String password) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        new UserManager(app()).login(login, password, new E8Callback<ProfileResponse>() {
            @Override
            public void success(ProfileResponse data, int status) {
                done.set(true);
            }
        });
        waitFor(done::get);
        if (!app().getAppData().loggedIn) {
            throw new AssertionError("log-in of " + login + " failed");
        }
    }

    /** Builds and shows the activity that the given one started last (as Android would). */
    protected static Activity openNextStarted(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The Cast buttons of the activity's toolbar, once the menu has the screen's own item. */
    protected static List<View> castButtons(Activity a, int screenItem) throws Exception {
        final Menu menu = ((Toolbar) a.findViewById(R.id.app_toolbar)).getMenu();
        waitFor(() -> menu.findItem(screenItem) != null);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.media_route_menu_item) buttons.add(menu.getItem(i).getActionView());
        }
        return buttons;
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
