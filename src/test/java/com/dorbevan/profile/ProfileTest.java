/*
 * Robolectric tests for profiles: another user's profile, large follower counts, changing one's
 * own photo, following, paged follower lists and editing one's profile. Each test logs in, opens
 * ProfileActivity through openProfile, which waits until the header shows the expected login, then
 * clicks views and checks both the screen and the server store. The static helpers text, texts,
 * rows, openProfile and idle are package-visible so FriendsAndTracksTest can use them too.
 */
package com.dorbevan.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.EditProfileActivity;
import com.dorbevan.ui.activities.ProfileActivity;
import com.dorbevan.ui.activities.UserListActivity;
import com.dorbevan.ui.fragments.ProfileListFragment;
import com.dorbevan.ui.views.ButtonBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Profiles, following, follower lists and editing one's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    @Before
    public void logInAsMira() throws Exception {
        logIn("mira", "sunrise42");
        // The launcher sets this up at start; these screens are opened directly.
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
    }

    static String text(Activity a, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All visible texts of a view, in order. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // Only a TextView that is itself visible adds text, followed by '|' so neighbouring texts
        // stay apart: a row showing "jonah" and "Unfollow" gives "jonah|Unfollow|". The parents'
        // visibility is not checked.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            // Depth first, in child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter gives an empty string. Every adapter row is built with getView,
        // including rows the list doesn't show.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) b.append(texts(adapter.getView(i, null, list)));
        return b.toString();
    }

    static ProfileActivity openProfile(int id, String login) throws Exception {
        final ProfileActivity a = launch(ProfileActivity.class, DorbevanIntentFactory.profileIntent(app(), id, login)).get();
        // The header showing the login means the profile has loaded.
        waitFor(() -> login.equals(text(a, R.id.profile_name_tv)));
        return a;
    }

    static void idle() throws Exception {
        // Gives background work 300 ms, then runs whatever it has posted to the main looper.
        Thread.sleep(300);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherUsersProfileShowsHeaderTabsAndZoomsThePhoto() throws Exception {
        ProfileActivity a = openProfile(2, "tomasz");
        assertEquals(1, castButtons(a, R.id.menu_item_edit).size());
        assertEquals("Berlin, Germany", text(a, R.id.profile_location_tv));
        // The counts on screen come from the store, so these match the test data as set up.
        assertEquals("2", text(a, R.id.followers_tv));
        assertEquals("Unfollow", text(a, R.id.follow_unfollow_button));
        ListView list = (ListView) a.findViewById(android.R.id.list);
        String about = rows(list);
        assertTrue(about, about.contains("Synths, bikes and coffee.") && about.contains("Liked Sunday Soul by leila"));

        ButtonBarView tabs = (ButtonBarView) a.findViewById(R.id.button_bar_view);
        // Tabs are picked by position; each wait looks for an entry only that tab lists.
        tabs.getButton(2).performClick();
        waitFor(() -> rows(list).contains("Slow Circuits"));
        tabs.getButton(4).performClick();
        waitFor(() -> rows(list).contains("Listen later"));

        ProfileListFragment profile = (ProfileListFragment) a.getFragmentManager().findFragmentById(R.id.content_container);
        a.findViewById(R.id.profile_thumbnail_iv).performClick();
        assertTrue(profile.getImageGalleryInterface().isFullscreen());
        // Back first leaves the fullscreen photo instead of closing the screen.
        a.onBackPressed();
        assertFalse(profile.getImageGalleryInterface().isFullscreen());
        assertFalse(a.isFinishing());
    }

    @Test
    public void tensOfThousandsOfFollowersShowWithTheirTenths() throws Exception {
        // tomasz's two followers and 49,498 more make 49,500.
        synchronized (server.store()) { for (int i = 1; i <= 49498; i++) server.store().follows.add(1000000 + i, 2, 0); }
        try {
            // 49,500 is shown in thousands with one decimal.
            assertEquals("49.5k", text(openProfile(2, "tomasz"), R.id.followers_tv));
        } finally {
            // Removes the same ids even if the assertion fails, so the store holds only its own
            // data for later tests.
            synchronized (server.store()) { for (int i = 1; i <= 49498; i++) server.store().follows.remove(1000000 + i, 2); }
        }
    }

    @Test
    public void ownNewPhotoIsPickedUploadedAndServed() throws Exception {
        // Granted up front, so picking a photo raises no permission request.
        Shadows.shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        ProfileActivity a = openProfile(1, "mira");
        a.findViewById(R.id.profile_thumbnail_iv).performClick();
        View options = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's RecyclerView has no children until it is measured and laid out, so
        // getChildAt(0) below would return null.
        options.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 600, 800);
        ((ViewGroup) options).getChildAt(0).performClick(); // "Choose a photo" (no camera here)

        ShadowActivity.IntentForResult pick = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Eight bytes written to a cache file and returned as the picked content; the served photo
        // must equal them byte for byte.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 7, 7, 7, 7};
        File picked = new File(app().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(photo);
        }
        Shadows.shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The uploaded photo's URL carries "v=2", so its presence means the upload finished and
        // the current user was updated.
        waitFor(() -> app().getAppData().currentUser.avatar_urls.original.contains("v=2"));
        try (InputStream in = new URL(app().getAppData().currentUser.avatar_urls.original).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // Copies the stream until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) served.write(buf, 0, n);
            assertArrayEquals(photo, served.toByteArray());
        }
    }

    @Test
    public void followAndUnfollowFromAProfileReachTheServer() throws Exception {
        ProfileActivity a = openProfile(4, "jonah");
        View button = a.findViewById(R.id.follow_unfollow_button);
        assertEquals("+ Follow", text(a, R.id.follow_unfollow_button));
        button.performClick();
        // The label changes at once, before the server has confirmed the follow.
        assertEquals("Unfollow", text(a, R.id.follow_unfollow_button));
        waitFor(() -> { synchronized (server.store()) { return server.store().follows.has(1, 4); } });

        ProfileActivity own = openProfile(1, "mira");
        // The user's own profile then counts three followed users.
        assertEquals("3", text(own, R.id.follows_tv));

        // Clicks the same button on the first profile again, to unfollow.
        button.performClick();
        assertEquals("+ Follow", text(a, R.id.follow_unfollow_button));
        waitFor(() -> { synchronized (server.store()) { return !server.store().follows.has(1, 4); } });
    }

    @Test
    public void followerListsArePagedAndOpenProfiles() throws Exception {
        synchronized (server.store()) {
                for (int i = 0; i < 25; i++) {
                int fan = server.store().addUser("fan" + i, "secret99", "fan" + i + "@example.com").id;
                // 25 extra followers of user 6, each with a unique login and email.
                server.store().follows.add(fan, 6, System.currentTimeMillis());
            }
        }
        ProfileActivity a = openProfile(6, "kwame");
        a.findViewById(R.id.followers_tv).performClick();
        Activity followers = openNextStarted(a);
        assertTrue(followers instanceof UserListActivity);
        final ListView list = (ListView) followers.findViewById(android.R.id.list);
        waitFor(() -> rows(list).contains("jonah"));
        // rows builds every adapter row, so a missing last follower means the adapter holds only
        // the first page.
        assertFalse(rows(list).contains("fan24"));

        // The list needs a size before a selection can scroll it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.setSelection(list.getAdapter().getCount() - 1);
        // Laying out again after selecting the last row shows the end of the list, which should
        // load the next page.
        list.layout(0, 0, 480, 800);
        waitFor(() -> rows(list).contains("fan24"));

        // Row 1 must open a profile, carrying that user's login in the extra checked below.
        list.getAdapter().getView(1, null, list).performClick();
        Intent opened = Shadows.shadowOf(followers).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("jonah", opened.getStringExtra("com.dorbevan.EXTRA_USER_LOGIN"));

        a.findViewById(R.id.follows_tv).performClick();
        Activity following = openNextStarted(a);
        final ListView followed = (ListView) following.findViewById(android.R.id.list);
        waitFor(() -> rows(followed).contains("tomasz"));
    }

    @Test
    public void editedFieldsReachTheServerAndShowOnTheProfile() throws Exception {
        ProfileActivity a = openProfile(1, "mira");
        assertTrue(Shadows.shadowOf(a).clickMenuItem(R.id.menu_item_edit));
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(a).getNextStartedActivityForResult();
        // Robolectric only records the edit screen's start, so the test launches it with the
        // recorded intent.
        final EditProfileActivity e = launch(EditProfileActivity.class, edit.intent).get();
        assertEquals("Lisbon", text(e, R.id.location_city));
        ((EditText) e.findViewById(R.id.location_city)).setText("Porto");
        // The toolbar, once laid out, shows Cancel and Done whole.
        idle();
        for (int id : new int[]{R.id.actionbar_cancel, R.id.actionbar_done}) {
            View button = e.findViewById(id);
            Rect shown = new Rect();
            // Each button must have a width, be on screen and have its visible rectangle as wide
            // as itself, so it is not cut off.
            assertTrue(button.getWidth() > 0 && button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());
        }
        e.findViewById(R.id.actionbar_done).performClick();
        waitFor(e::isFinishing);
        synchronized (server.store()) {
            // The new city must be stored on the server by the time the edit screen finishes.
            assertEquals("Porto", server.store().user(1).city);
        }
        ShadowActivity done = Shadows.shadowOf(e);
        // Hands the edit screen's result back to the profile, as Android would on return.
        Shadows.shadowOf(a).receiveResult(edit.intent, done.getResultCode(), done.getResultIntent());
        // The profile shows the new city along with its country.
        waitFor(() -> text(a, R.id.profile_location_tv).equals("Porto, Portugal"));
    }

    @Test
    public void doneWithoutAnEditLeavesAnUnsetGenderUnset() throws Exception {
        ProfileActivity a = openProfile(1, "mira");
        assertTrue(Shadows.shadowOf(a).clickMenuItem(R.id.menu_item_edit));
        final EditProfileActivity e = launch(EditProfileActivity.class,
                Shadows.shadowOf(a).getNextStartedActivityForResult().intent).get();
        e.findViewById(R.id.actionbar_done).performClick();
        waitFor(e::isFinishing);
        // The default of true makes this pass only when the extra is present and false.
        assertFalse(Shadows.shadowOf(e).getResultIntent().getBooleanExtra("DATA_CHANGED", true));
        synchronized (server.store()) {
            // A gender never set stays null on the server after Done.
            assertNull(server.store().user(1).gender);
        }
    }
}
