/*
 * Tests the comment screen (ReviewsActivity) reached through the reviews button of a mix page:
 * shown order against the server, reporting through the context menu, posting through
 * ReviewsAddDialogActivity and the login prompt when logged out. openComments builds on
 * MixPageTest's helpers to open mix 101 in the "tags:rock:recent" set and waits for comments.
 * shownBodies reads comment text from the attached list rows, while serverBodies and review read
 * the server store under its lock, so assertions compare the screen with the store. Posting needs
 * the request intent peeked from the comment screen so the add screen's result can be handed back.
 */
package com.dorbevan.mixpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.ReviewsActivity;
import com.dorbevan.ui.activities.ReviewsAddDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import replacement.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestSupport {

    @Before
    public void startAsTheLauncherDoes() {
        // LauncherActivity gives the app its network-error dialog helper before any screen opens.
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
    }

    /** Opens the comments of the mix from its page, as its comments button does. */
    static ReviewsActivity openComments(int mixId) throws Exception {
        // The mix must belong to this set; the next assertion fails fast if the page opened on a
        // different mix.
        MixSetActivity page = MixPageTest.openMixPage("tags:rock:recent", mixId);
        assertEquals(mixId, page.getCurrentMixId());
        MixPageTest.button(MixPageTest.page(page, mixId), MixPageTest.REVIEWS).performClick();
        final ReviewsActivity comments = (ReviewsActivity) openNextStarted(page);
        // Returns only once at least one comment body is on screen.
        waitFor(() -> shownBodies(comments).size() > 0);
        return comments;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** The comment bodies on screen, top to bottom. */
    static List<String> shownBodies(Activity a) {
        List<String> out = new ArrayList<>();
        ListView list = list(a);
        // getChildCount counts only rows the ListView has built, so comments scrolled out of view
        // are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.comment_body);
            // Rows without a comment body view are skipped.
            if (body != null) out.add(body.getText().toString());
        }
        return out;
    }

    /** The server's comments of the mix, in the order it answers them. */
    static List<String> serverBodies(int mixId) {
        List<String> out = new ArrayList<>();
        // Locked because the test server thread adds and changes reviews in the same store.
        synchronized (server.store()) {
            // Inserting at index 0 reverses the store's order: stored [a, b, c] becomes [c, b, a],
            // the order the screen is expected to show.
            for (Model.Review r : server.store().reviewsOf(mixId)) out.add(0, r.body);
        }
        return out;
    }

    static Model.Review review(int mixId, String body) {
        synchronized (server.store()) {
            // Matches by body text, returning the first match or null when no review has that
            // body.
            for (Model.Review r : server.store().reviewsOf(mixId)) if (r.body.equals(body)) return r;
        }
        return null;
    }

    @Test
    public void commentsShowInTheServersOrderAndAReportFlagsTheOnePicked() throws Exception {
        logIn("tomasz", "modular77");
        final int me = app().getAppData().currentUser.id;
        ReviewsActivity comments = openComments(101);
        assertEquals(serverBodies(101), shownBodies(comments));

        // Long-press the second comment and report it.
        ListView list = list(comments);
        View second = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.comment_body);
            // Keeps the last row whose text equals the second server body; second stays null if
            // that comment is not on screen.
            if (body != null && body.getText().toString().equals(serverBodies(101).get(1))) second = list.getChildAt(i);
        }
        // The store object is fetched before reporting so its flaggedBy set can be watched for the
        // current user's id.
        final Model.Review reported = review(101, serverBodies(101).get(1));
        assertTrue(list.showContextMenuForChild(second));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the context menu is taken as the report entry.
        Shadows.shadowOf(menu).clickOnItem(0);
        waitFor(() -> reported.flaggedBy.contains(me));
        // Runs main-thread work posted after the server answered, so the list update has happened
        // before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A reported comment disappears from the list.
        assertFalse(shownBodies(comments).contains(reported.body));
    }

    @Test
    public void aPostedCommentIsStoredAndShownAndAnEmptyOneIsRefused() throws Exception {
        logIn("tomasz", "modular77");
        final ReviewsActivity comments = openComments(101);
        Shadows.shadowOf(comments).clickMenuItem(R.id.menu_item_add_comment);
        // The request is peeked, not consumed, so its intent can be reused when delivering the
        // result back.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(comments).peekNextStartedActivityForResult();
        assertEquals(ReviewsAddDialogActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric does not start the requested activity itself, so the add screen is built
        // from the request intent.
        ReviewsAddDialogActivity add = Robolectric.buildActivity(ReviewsAddDialogActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.comment_field)).setText("   ");
        add.findViewById(R.id.submit_btn).performClick();
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.comment_field)).setText("Best ferry music there is.");
        add.findViewById(R.id.submit_btn).performClick();
        assertTrue(add.isFinishing());
        // The add screen's result code and data are passed to the comment screen by hand, as
        // Robolectric does not route results between activities.
        Shadows.shadowOf(comments).receiveResult(request.intent, Shadows.shadowOf(add).getResultCode(),
                Shadows.shadowOf(add).getResultIntent());
        waitFor(() -> shownBodies(comments).contains("Best ferry music there is."));
        // After posting, the whole shown list, new comment included, still matches the server's
        // order.
        assertEquals(serverBodies(101), shownBodies(comments));
        // The stored comment is attributed to the logged-in user.
        assertEquals(app().getAppData().currentUser.id, review(101, "Best ferry music there is.").userId);
    }

    @Test
    public void addingACommentLoggedOutAsksToLogIn() throws Exception {
        // No logIn here, so the add action must prompt instead of opening the add screen.
        ReviewsActivity comments = openComments(101);
        Shadows.shadowOf(comments).clickMenuItem(R.id.menu_item_add_comment);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(comments.getString(R.string.login_required_comment), prompt.getContentView().getText().toString());
        // Every started intent is drained and checked, so an add screen started behind the prompt
        // would fail the test.
        for (Intent started; (started = Shadows.shadowOf(comments).getNextStartedActivity()) != null; ) {
            assertFalse(ReviewsAddDialogActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
