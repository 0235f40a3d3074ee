/*
 * Robolectric tests for the find-friends screen and the favourite-tracks list, opened directly
 * after login. Each test clicks views inside list rows found by their visible text, then checks
 * both the list and the server store. Before each test YouTube requests are pointed at the test
 * server and afterwards the earlier host is restored; one test points them at an address that
 * cannot connect, to force the fallback search. Row text comes from ProfileTest's helpers.
 */
package com.dorbevan.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorbevan.AppTestSupport;
import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.FavoriteTracksActivity;
import com.dorbevan.ui.activities.FindFriendsActivity;
import com.dorbevan.ui.fragments.FacebookFriendsListFragment;
import com.dorbevan.ui.fragments.FindFriendsFragment;
import com.dorbevan.ui.fragments.GoogleFriendsListFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.dorbevan.profile.ProfileTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Find friends and favourite tracks. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndTracksTest extends AppTestSupport {

    private final String youTubeHost = Config.currentConfiguration.YOUTUBE_HOST;

    @Before
    public void logInAsMira() throws Exception {
        // The app's YouTube lookups then reach the test server.
        Config.currentConfiguration.YOUTUBE_HOST = "http://" + server.host();
        logIn("mira", "sunrise42");
        // The launcher sets this up at start; these screens are opened directly.
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
    }

    @After
    public void restoreYouTubeHost() {
        Config.currentConfiguration.YOUTUBE_HOST = youTubeHost;
    }

    /**
     * Returns the first row whose visible text contains the given text, or fails listing every
     * row. Each row is built by getView without a recycled view, so it is a new view not attached
     * to the list.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (ProfileTest.texts(v).contains(text)) return v;
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static Fragment shown(Activity a) {
        // The fragment now in the activity's content container.
        return a.getFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void suggestedUsersAreFollowedAndDismissed() throws Exception {
        Activity a = launch(FindFriendsActivity.class, new Intent(app(), FindFriendsActivity.class)).get();
        final ListView list = (ListView) a.findViewById(R.id.list_content_frame).findViewById(android.R.id.list);
        // rows joins all row texts, so contains also matches inside longer text.
        waitFor(() -> rows(list).contains("kwame"));
        assertTrue(rows(list).contains("jonah") && rows(list).contains("sofia"));

        row(list, "jonah").findViewById(R.id.follow_unfollow_button).performClick();
        row(list, "sofia").findViewById(R.id.user_item_dismiss_button).performClick();
        waitFor(() -> { synchronized (server.store()) {
            // User 1 (the logged-in user) must follow user 4 and have hidden user 5, the two rows
            // clicked above.
            return server.store().follows.has(1, 4) && server.store().hiddenSuggestions.has(1, 5); } });
        // Both clicked users must also leave the list.
        assertFalse(rows(list).contains("jonah") || rows(list).contains("sofia"));
    }

    @Test
    public void facebookAndGoogleWithoutAnAccountLeaveTheirLists() throws Exception {
        ActivityController<FindFriendsActivity> c = launch(FindFriendsActivity.class, new Intent(app(), FindFriendsActivity.class));
        final Activity a = c.get();
        a.findViewById(R.id.facebook_find_friends_button).performClick();
        // Runs the queued fragment transaction now, so the check below sees the new fragment.
        a.getFragmentManager().executePendingTransactions();
        assertTrue(shown(a) instanceof FacebookFriendsListFragment);
        // Not connected, so the app asks Facebook to log in; with no account that is cancelled.
        waitFor(() -> shown(a) instanceof FindFriendsFragment);

        a.findViewById(R.id.google_plus_find_friends_button).performClick();
        // Google sign-in is started for a result; waiting for it also means the Google list
        // fragment is shown.
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivityForResult() != null);
        assertTrue(shown(a) instanceof GoogleFriendsListFragment);
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(a).getNextStartedActivityForResult();
        // Google's sign-in screen with no account on the device: the user can only cancel.
        c.pause().stop();
        Shadows.shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        c.restart().resume();
        // The app goes back instead of asking again (Robolectric's back press finishes the
        // activity where a device would pop the Google list).
        waitFor(a::isFinishing);
        // No second sign-in is started.
        assertNull(Shadows.shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void favouriteTracksPlayOnYouTubeBuyAndUnfavourite() throws Exception {
        synchronized (server.store()) {
            server.store().track(1009).youTubeId = null; // not known here: the app searches YouTube
        }
        final Activity a = launch(FavoriteTracksActivity.class, new Intent(app(), FavoriteTracksActivity.class)).get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // Both favourites must be loaded before rows are looked up.
        waitFor(() -> rows(list).contains("Patch Cable Sprint") && rows(list).contains("Foundry Strut"));

        View track = row(list, "Patch Cable Sprint");
        track.findViewById(R.id.favorite_tracklist_youtubelink).performClick();
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent video = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // With no stored video id, the search result is opened as an embed link.
        assertTrue(video.getDataString(), video.getDataString().startsWith("http://www.youtube.com/embed/"));

        track.findViewById(R.id.tracklist_buy_button).performClick();
        // The buy link is started from the app context, so it is read from the application's
        // shadow, not the activity's.
        Intent buy = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The store search's q parameter is the track name and artist joined by a space.
        assertTrue(buy.getDataString(), buy.getData().getQueryParameter("q").equals("Patch Cable Sprint Circuit Bloom"));

        track.findViewById(R.id.tracklist_track_fav_button).performClick();
        // The server must drop the favourite before the row leaves the list.
        waitFor(() -> { synchronized (server.store()) { return !server.store().favorites.has(1, 1009); } });
        waitFor(() -> !rows(list).contains("Patch Cable Sprint"));
        assertTrue(rows(list).contains("Foundry Strut"));
    }

    @Test
    public void buyingATrackWhoseNameHasAnAmpersandSearchesTheStoreForAllOfIt() throws Exception {
        synchronized (server.store()) {
            server.store().favorites.add(1, 1021, System.currentTimeMillis()); // Borrowed Horns by Marrow & Finch
        }
        final Activity a = launch(FavoriteTracksActivity.class, new Intent(app(), FavoriteTracksActivity.class)).get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> rows(list).contains("Borrowed Horns"));
        row(list, "Borrowed Horns").findViewById(R.id.tracklist_buy_button).performClick();
        Intent buy = Shadows.shadowOf(app()).getNextStartedActivity();
        // getQueryParameter decodes the value; getting all of "Marrow & Finch" means the ampersand
        // was encoded and not taken as a parameter separator.
        assertEquals("Borrowed Horns Marrow & Finch", buy.getData().getQueryParameter("q"));
    }

    @Test
    public void aFailedYouTubeSearchFallsBackToTheBrowsersSearch() throws Exception {
        synchronized (server.store()) {
            server.store().track(1022).youTubeId = null;
        }
        Config.currentConfiguration.YOUTUBE_HOST = "http://127.0.0.1:1"; // the search can't connect
        final Activity a = launch(FavoriteTracksActivity.class, new Intent(app(), FavoriteTracksActivity.class)).get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> rows(list).contains("Foundry Strut"));

        row(list, "Foundry Strut").findViewById(R.id.favorite_tracklist_youtubelink).performClick();
        waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent search = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Only the part before the query string is compared, so the search terms themselves are
        // not checked.
        assertEquals("http://www.youtube.com/results", search.getDataString().split("\\?")[0]);
    }
}
