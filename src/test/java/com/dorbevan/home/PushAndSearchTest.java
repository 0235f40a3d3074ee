/*
 * Tests that intents arriving from outside the app, a push-open intent carrying one key/value
 * extra and the media play-from-search action, resolve to LauncherActivity and end on the expected
 * screen. startFrom clears earlier started intents, checks the manifest resolution, launches the
 * launcher, then polls started intents until one targets the expected class and returns it so the
 * extras can be checked. push wraps startFrom with the push action and a single extra. Each test
 * logs in first. The voice search test also checks the playback controller and the server store.
 */
package com.dorbevan.home;

import android.content.Intent;
import android.provider.MediaStore;

import com.dorbevan.AppTestSupport;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.explore.view.ExploreActivity;
import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixListActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What reaches the app from outside: push notification opens and voice search. */
@RunWith(RobolectricTestRunner.class)
public class PushAndSearchTest extends AppTestSupport {

    /** Starts the launcher as Android would for this intent; returns the screen of that class it opens. */
    private static Intent startFrom(Intent intent, Class<?> expected) throws Exception {
        final ShadowApplication shadow = Shadows.shadowOf(app());
        final List<Intent> started = new ArrayList<>();
        // Drains intents left from earlier launches so an old intent for the same class cannot
        // satisfy this call.
        while (shadow.getNextStartedActivity() != null) { }
        // Android finds the launcher by the manifest's intent filters.
        assertEquals(LauncherActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        launch(LauncherActivity.class, intent);
        // getNextStartedActivity consumes each intent it returns, so every poll appends to started
        // and later polls still see intents taken earlier.
        waitFor(() -> {
            for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) started.add(i);
            // Any started intent may match, not only the last, so screens started on the way do
            // not fail the wait.
            for (Intent i : started) if (i.getComponent().getClassName().equals(expected.getName())) return true;
            return false;
        });
        // Returns the first collected intent for the expected class; the AssertionError is reached
        // only if waitFor returned without such an intent being collected.
        for (Intent i : started) if (i.getComponent().getClassName().equals(expected.getName())) return i;
        throw new AssertionError();
    }

    private static Intent push(String key, String value, Class<?> expected) throws Exception {
        return startFrom(new Intent("kahuna").putExtra(key, value), expected);
    }

    @Test
    public void pushOpensMixMixSetTagSearchUserAndComments() throws Exception {
        logIn("mira", "sunrise42");

        Intent mix = push("m", "103", MixSetActivity.class);
        // The extra value "103" arrives as the int mix id 103 in the opened mix set intent; 0 is
        // the default when the extra is missing.
        assertEquals(103, mix.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0));
        // The set id carried to MixSetActivity must name a set the controller already knows, not
        // just any string.
        assertTrue(app().getMixSetsController().getMixSetById(mix.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID")) != null);

        Intent set = push("ms", "tags:funk", MixListActivity.class);
        assertEquals("tags:funk", set.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID"));

        push("g", "funk", ExploreActivity.class);

        Intent user = push("u", "3", ProfileActivity.class);
        assertEquals(3, user.getIntExtra("com.dorbevan.EXTRA_USER_ID", 0));

        Intent comments = push("c", "105", MixSetActivity.class);
        assertEquals(105, comments.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0));
        assertTrue(comments.getBooleanExtra("com.dorbevan.EXTRA_SHOW_COMMENTS", false));
    }

    @Test
    public void voiceSearchPlaysTheFirstMixFoundAndOpensHome() throws Exception {
        logIn("mira", "sunrise42");
        startFrom(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra("query", "play some funk"),
                HomeOnlyActivity.class);

        Mix first = app().getMixSetsController().getMixSetById("tags:funk").getMixes().get(0);
        assertEquals(first.id, app().getPlaybackUIController().getCurrentMix().id);
        // The store is locked while read because the test server writes plays to it; the key joins
        // "1/" and the mix id, so a first mix with id 7 gives "1/7".
        waitFor(() -> { synchronized (server.store()) { return server.store().plays.containsKey("1/" + first.id); } });
    }

    @Test
    public void voiceSearchThatFindsNoMixStillOpensHome() throws Exception {
        logIn("mira", "sunrise42");
        // A query that matches no mix still ends at HomeOnlyActivity; startFrom's own wait is the
        // only check.
        startFrom(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra("query", "play zzyzx qwv"),
                HomeOnlyActivity.class);
    }
}
