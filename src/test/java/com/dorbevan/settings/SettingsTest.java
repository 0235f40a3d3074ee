/*
 * Robolectric tests that sign in an account on the fake server, start the app through
 * LauncherActivity and open settings, then tap preference rows by key as a user would. They check
 * that toggles reach the stored user on the server, that push toggles are first read from the
 * server, and that rows open their screens. They also check that each switch shows and writes the
 * value PreferenceManager reads. The helpers idle the main looper after taps, so fragment changes
 * are committed before shown reads the fragment in content_container.
 */
package com.dorbevan.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.activities.AboutActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.FindFriendsActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import replacement.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen, its push notification screen and the Facebook sharing dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Test
    public void settingsAreKeptSentAndOpenTheirScreens() throws Exception {
        final Model.User user = server.store().userByLogin("tomasz");
        // The store object serves as the lock. The user is changed under it before the app reads
        // it, and waitFor later polls the same fields for the app's update.
        synchronized (server.store()) {
            user.mobileSafeBrowse = true;
        }
        SettingsActivity settings = openSettings("tomasz", "modular77");
        PreferenceFragment list = shown(settings);

        // Tapping the hide NSFW row must turn mobileSafeBrowse off on the server. waitFor polls
        // because the change has not landed by the time click returns.
        click(list, R.string.hide_nsfw_pref_key);
        waitFor(() -> !user.mobileSafeBrowse);
        click(list, R.string.dim_screen_key);

        // The dim screen row is tapped before about opens, so the about window started afterwards
        // must carry FLAG_KEEP_SCREEN_ON. The flag is read from about's window.
        click(list, R.string.about_pref_key);
        Activity about = openNextStarted(settings);
        assertTrue(about instanceof AboutActivity);
        assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(list, R.string.find_freinds_pref_key);
        assertTrue(openNextStarted(settings) instanceof FindFriendsActivity);
    }

    @Test
    public void pushTogglesAreReadFromAndSentToTheServer() throws Exception {
        final Model.User user = server.store().userByLogin("leila");
        synchronized (server.store()) {
            // Only likes is switched off on the server. The checks below can then tell the
            // server's value (likes off) from an untouched one (follows on).
            user.notifications.put("push_like_notifications", false);
        }
        SettingsActivity settings = openSettings("leila", "porchlight9");
        final PreferenceManager prefs = new PreferenceManager(app());
        // Blocks until the server's likes value has reached local preferences, before the push
        // screen is read.
        waitFor(() -> !prefs.getBooleanPreference(PreferenceManager.PUSH_NOTIFICATIONS_LIKES));

        // Tapping the push row replaces the fragment in content_container, so shown is called
        // again to get the push screen.
        click(shown(settings), R.string.push_notification_pref_key);
        PreferenceFragment push = shown(settings);
        assertFalse(checked(push, R.string.likes_pref_key));
        assertTrue(checked(push, R.string.follows_pref_key));
        click(push, R.string.mentions_pref_key);
        waitFor(() -> !user.notifications.get("push_mention_notification"));
        assertTrue(user.notifications.get("push_follower_notifications"));

        // The action bar switch turns push off as a whole. The per-type rows such as comments
        // become disabled, and after going home the main push row reads unchecked.
        settings.getActionBarSwitch().performClick();
        assertFalse(push.findPreference(settings.getString(R.string.comments_pref_key)).isEnabled());
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(checked(shown(settings), R.string.push_notification_pref_key));
    }

    @Test
    public void facebookSharingIsSavedWithoutAFacebookAccount() throws Exception {
        final Model.User user = server.store().userByLogin("jonah");
        SettingsActivity settings = openSettings("jonah", "breakbeat5");

        MaterialDialog dialog = facebookDialog(settings);
        // Index 0 is the choice that sets fbPostLikes. The wait lasts until the flag is set and
        // the loading dialog is gone, so the save has finished before the dialog is reopened.
        dialog.setSelectedIndices(new Integer[]{0});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> user.fbPostLikes && savingDialog(settings) == null);
        assertFalse(user.fbPostFavs);

        // Turning every choice off needs no Facebook permission: it is saved at once.
        dialog = facebookDialog(settings);
        // The reopened dialog is built from the saved value, so index 0 comes back selected.
        assertArrayEquals(new Integer[]{0}, dialog.getSelectedIndices());
        dialog.setSelectedIndices(new Integer[0]);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> !user.fbPostLikes && savingDialog(settings) == null);
    }

    @Test
    public void whatTheSettingsScreenShowsAndKeepsIsWhatTheAppReads() throws Exception {
        startApp("sofia", "deepfocus3");
        PreferenceManager prefs = new PreferenceManager(app());
        // Each constant serves both as a PreferenceManager key and as a string resource id,
        // because getString and click resolve it to the row's key.
        int[] read = {PreferenceManager.SHOW_GIFS, PreferenceManager.HIDE_NSFW, PreferenceManager.DONT_DIM_SCREEN,
                PreferenceManager.AUTO_PAUSE, PreferenceManager.PUSH_NOTIFICATIONS};
        boolean[] before = new boolean[read.length];
        for (int i = 0; i < read.length; i++) {
            // Values are read before settings opens. The screen is therefore compared with what
            // the app already held.
            before[i] = prefs.getBooleanPreference(read[i]);
        }
        SettingsActivity settings = launch(SettingsActivity.class, DorbevanIntentFactory.settingsIntent(app())).get();
        PreferenceFragment list = shown(settings);
        for (int i = 0; i < read.length; i++) {
            String name = settings.getString(read[i]);
            assertEquals(name, before[i], checked(list, read[i]));
            // Push is compared but not tapped, because its row opens the push screen rather than
            // only toggling.
            if (read[i] != PreferenceManager.PUSH_NOTIFICATIONS) {
                click(list, read[i]);
                // For example, a SHOW_GIFS value read as true must read false after one tap. This
                // shows the row writes the same key the app reads.
                assertEquals(name, !before[i], prefs.getBooleanPreference(read[i]));
            }
        }
    }

    /** Logs in, then starts the app as its launcher icon does and waits until it routes on. */
    static void startApp(String login, String password) throws Exception {
        logIn(login, password);
        final LauncherActivity launcher = launch(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // Returns once the launcher has started its next activity, so routing after login is done
        // before other screens open.
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
    }

    /** Opens settings as the drawer does, after the app's start. */
    private static SettingsActivity openSettings(String login, String password) throws Exception {
        startApp(login, password);
        return launch(SettingsActivity.class, DorbevanIntentFactory.settingsIntent(app())).get();
    }

    private static PreferenceFragment shown(Activity activity) {
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_container);
    }

    private static MaterialDialog facebookDialog(SettingsActivity settings) {
        click(shown(settings), R.string.facebook_pref_key);
        idle();
        // The Facebook choices live in a DialogFragment tagged "dialog". Its MaterialDialog is
        // returned so the test can drive its selection and buttons.
        return (MaterialDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static Object savingDialog(Activity activity) {
        // Gives null once the loading fragment is removed, which marks the save as finished.
        return activity.getFragmentManager().findFragmentByTag("LOADING_FRAGMENT_DIALOG");
    }

    private static boolean checked(PreferenceFragment fragment, int key) {
        // Throws NullPointerException if no preference has the key, and ClassCastException if the
        // row is not a two-state preference.
        return ((TwoStatePreference) fragment.findPreference(fragment.getString(key))).isChecked();
    }

    /** Taps the row of the preference, as the user does. */
    private static void click(PreferenceFragment fragment, int key) {
        // The adapter can hold items that are not preferences, so each item is matched by type and
        // key. The first match is clicked by its position.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && fragment.getString(key).equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // A key with no row fails the test and names the key, instead of passing silently.
        throw new AssertionError("no row " + fragment.getString(key));
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
