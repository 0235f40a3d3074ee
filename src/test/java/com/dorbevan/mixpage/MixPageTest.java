/*
 * Robolectric tests of the mix page (MixSetActivity) against the test server: set paging as the
 * user swipes, likes, sharing, similar sets, opening a mix from a list, track favourites and
 * artist details. openMixPageOf launches a set through DorbevanIntentFactory and waits until the
 * fragment for the current mix has built its view; page then finds that view and button reaches
 * the card's ButtonBarView by the LIKE, SHARE, SIMILAR and REVIEWS ids. addStreams must run before
 * playback so ShadowMediaPlayer knows each track's stream, and playFromPage relies on it. Data set
 * up in the store is written under its lock because the server thread shares it. findText searches
 * view trees for rows not found by id alone.
 */
package com.dorbevan.mixpage;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.explore.view.ExploreActivity;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.MixListActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.OnboardingActivity;
import com.dorbevan.ui.activities.ProfileActivity;
import com.dorbevan.ui.fragments.mixpage.MixSetFragment;
import com.dorbevan.ui.views.ButtonBarView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import replacement.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MixPageTest extends AppTestSupport {

    /** Button ids of the mix card (MixCardHeaderView). */
    public static final int LIKE = 1, SHARE = 2, SIMILAR = 3, REVIEWS = 4;

    @Before
    public void startAsTheLauncherDoes() {
        // LauncherActivity gives the app its network-error dialog helper before any screen opens.
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
        // As on a device without a Custom Tabs browser: binding the service fails (Robolectric
        // would otherwise connect every bind, with no service behind it).
        Shadows.shadowOf(app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** The mix page of a set, shown once its first page has arrived. */
    public static MixSetActivity openMixPage(String smartId, int mixId) throws Exception {
        // Returns the activity only after openMixPageOf's wait, so callers can read the current
        // page at once.
        return openMixPageOf(smartId, mixId).get();
    }

    static ActivityController<MixSetActivity> openMixPageOf(String smartId, int mixId) throws Exception {
        Intent i = DorbevanIntentFactory.mixsetIntent(app(), smartId, mixId, "");
        // The tests pass 0 as the mix id and then read the mix actually shown from
        // getCurrentMixId.
        ActivityController<MixSetActivity> c = launch(MixSetActivity.class, i);
        final MixSetActivity a = c.get();
        // Polls until page finds a built view for whichever mix the pager is on.
        waitFor(() -> page(a, a.getCurrentMixId()) != null);
        return c;
    }

    /** The root view of the page showing this mix, or null while it is not built. */
    public static View page(MixSetActivity a, int mixId) {
        // Matches a MixSetFragment whose getFragmentId equals the mix id and whose view already
        // holds the name field, so a half-built view is not returned.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof MixSetFragment && ((MixSetFragment) f).getFragmentId() == mixId && f.getView() != null
                    && f.getView().findViewById(R.id.list_item_name) != null) {
                return f.getView();
            }
        }
        return null;
    }

    static String text(View page, int id) {
        // The view with this id must exist under the page and be a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void mixPageShowsTheSetsMixesAndPagesOnAsTheUserSwipes() throws Exception {
        logIn("tomasz", "modular77");
        synchronized (server.store()) {
            // Older rock mixes than the seed's, enough to fill a second page of the set.
            for (int n = 0; n < 12; n++) {
                Model.Mix m = new Model.Mix();
                m.id = 900 + n;
                m.userId = 3;
                m.name = "Old rock " + n;
                m.slug = "old-rock-" + n;
                m.description = "From the archive";
                m.tags.add("rock");
                m.publishedAt = 1000L * n;
                server.store().mixes.put(m.id, m);
            }
        }
        List<Model.Mix> rock = new ArrayList<>();
        // Collects every rock mix, seed and added ones, to predict the set's order.
        for (Model.Mix m : server.store().mixes.values()) {
            if (m.tags.contains("rock")) rock.add(m);
        }
        // Sorts newest first, so rock.get(0) is the first card and rock.get(12) is the first mix
        // after the twelve that fill the first page.
        Collections.sort(rock, (x, y) -> Long.compare(y.publishedAt, x.publishedAt));
        Model.Mix first = rock.get(0);

        final MixSetActivity a = openMixPage("tags:rock:recent", 0);
        View page = page(a, first.id);
        assertEquals(first.name, text(page, R.id.list_item_name));
        // The author and description are on the card under the cover: the user scrolls down to them.
        ListView list = (ListView) page.findViewById(R.id.mix_fragment_list_view);
        // Selecting row 2 scrolls the card with author and description into the list so its views
        // are built; idling the main looper lets that layout run.
        list.setSelection(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.description, text(page, R.id.list_item_mix_description));
        // The author name is expected upper-cased on the card.
        assertEquals(server.store().user(first.userId).login.toUpperCase(), text(page, R.id.list_item_mix_user_name));
        // A non-null controller on the cover view shows an image request was set on it.
        assertNotNull(((SimpleDraweeView) page.findViewById(R.id.mixSetImageView)).getController());

        // Swiping to the last mix of the first page loads the next page, whose mixes can then be swiped to.
        final ViewPager pager = (ViewPager) a.findViewById(R.id.base_home_pager);
        // The first page of the set holds twelve mixes.
        assertEquals(12, pager.getAdapter().getCount());
        // Index 11 is the last mix of the first page, which triggers loading the next one.
        pager.setCurrentItem(11);
        // The adapter grows past twelve once the next page has arrived.
        waitFor(() -> pager.getAdapter().getCount() > 12);
        pager.setCurrentItem(12);
        waitFor(() -> page(a, a.getCurrentMixId()) != null);
        // Index 12 must show rock.get(12), the thirteenth newest rock mix.
        assertEquals(rock.get(12).name, text(page(a, a.getCurrentMixId()), R.id.list_item_name));

        // A tag of the mix opens explore with that tag.
        TextView tags = (TextView) page(a, a.getCurrentMixId()).findViewById(R.id.list_item_tag_cloud);
        // The tag cloud carries clickable spans; its text is just "rock", so spans[0] belongs to
        // that tag.
        ClickableSpan[] spans = ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class);
        assertEquals("rock", tags.getText().toString().trim());
        spans[0].onClick(tags);
        Intent explore = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals("rock", explore.getStringExtra("com.dorbevan.EXTRA_EXPLORE_FILTER"));
    }

    public static TextView button(View page, int id) {
        // The ids passed are the card's button ids such as LIKE or SHARE.
        return ((ButtonBarView) page.findViewById(R.id.button_bar_view)).getButton(id);
    }

    static int drawableOf(TextView button) {
        // Index 1 of getCompoundDrawables is the top drawable; its creating resource id tells
        // which icon the button shows.
        return Shadows.shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void likeIsRecordedShownAndListedAndUnlikeUndoesIt() throws Exception {
        logIn("tomasz", "modular77");
        final int me = app().getAppData().currentUser.id;
        ActivityController<MixSetActivity> shown = openMixPageOf("tags:rock:recent", 0);
        final MixSetActivity a = shown.get();
        final int mixId = a.getCurrentMixId();
        View page = page(a, mixId);
        // The server's like count before liking, which the card must show as text.
        int likes = server.store().likes.count(mixId);
        assertEquals(String.valueOf(likes), text(page, R.id.list_item_likes_count));

        button(page, LIKE).performClick();
        waitFor(() -> server.store().likes.has(me, mixId));
        // The like button's top icon switches to the liked drawable once the server records the
        // like.
        assertEquals(R.drawable.liked_button, drawableOf(button(page, LIKE)));

        // The user's liked list starts with it; back on the mix page, the count has grown.
        shown.pause().stop();
        ActivityController<MixSetActivity> liked = openMixPageOf(app().getMixSetsController().getLikedSmartId(), 0);
        // The liked set starts with the just-liked mix.
        assertEquals(mixId, liked.get().getCurrentMixId());
        liked.pause().stop().destroy();
        // Restarting and resuming the first page must refresh the card: with 4 likes before, the
        // text becomes "5".
        shown.restart().resume();
        waitFor(() -> text(page(a, mixId), R.id.list_item_likes_count).equals(String.valueOf(likes + 1)));

        button(page, LIKE).performClick();
        // Clicking again removes the like from the store and restores the unliked icon.
        waitFor(() -> !server.store().likes.has(me, mixId));
        assertEquals(R.drawable.unliked_button, drawableOf(button(page, LIKE)));
    }

    @Test
    public void likeWhileLoggedOutAsksToLogIn() throws Exception {
        final MixSetActivity a = openMixPage("tags:rock:recent", 0);
        button(page(a, a.getCurrentMixId()), LIKE).performClick();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.main_login_required_like), prompt.getContentView().getText().toString());
        // The positive action of the prompt starts onboarding.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(OnboardingActivity.class.getName(),
                Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareListsTheShareTargetsAndHandsTheMixLinkToThePickedOne() throws Exception {
        // An app on the device that takes shared text.
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        pm.addActivityIfNotPresent(chat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(chat, send);

        final MixSetActivity a = openMixPage("tags:rock:recent", 0);
        Model.Mix mix = server.store().mix(a.getCurrentMixId());
        button(page(a, mix.id), SHARE).performClick();
        // Lets the share dialog fill its target list before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView targets = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        assertEquals(1, targets.getAdapter().getItemCount());
        targets.getChildAt(0).performClick();

        // The started intent goes to the picked app's package with the mix link as text.
        Intent shared = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("org.example.chat", shared.getPackage());
        // Only the path part, "/" login "/" slug, is checked, for example "/tomasz/night-drive";
        // the host is not asserted.
        String link = "/" + server.store().user(mix.userId).login + "/" + mix.slug;
        // The shared text is passed as the failure message so a mismatch shows what was sent.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    /** Tells the MediaPlayer shadow about each track's stream (the server's WAV of its length). */
    static void addStreams() {
        synchronized (server.store()) {
            for (Model.Track t : server.store().tracks.values()) {
                // Each stream URL joins the server host, "/media/", the track id and ".wav";
                // durations are seconds in the store and milliseconds here, so 240 gives 240000.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + server.host() + "/media/" + t.id + ".wav"),
                        new ShadowMediaPlayer.MediaInfo(t.duration * 1000, 0));
            }
        }
    }

    /** Starts the mix shown on the page with its play button, as a listener does, and waits for its first track. */
    static int playFromPage(final MixSetActivity a) throws Exception {
        // Stream info is registered before the play button so the shadow player can open each
        // track.
        addStreams();
        final int mixId = a.getCurrentMixId();
        page(a, mixId).findViewById(R.id.overlay_play_button).performClick();
        final ListView list = (ListView) page(a, mixId).findViewById(R.id.mix_fragment_list_view);
        // The played tracks are listed under the card: the user scrolls down to them.
        waitFor(() -> {
            // Each poll scrolls to the last row because track rows appear below the card and the
            // list grows as tracks load.
            list.setSelection(list.getCount() - 1);
            // The wait ends once a track title view exists under the page, that is once the first
            // track is listed.
            return page(a, mixId).findViewById(R.id.track_title) != null;
        });
        return mixId;
    }

    @Test
    public void similarOpensTheSimilarSetStartingWithThePlayingMixAndPlaysOnInIt() throws Exception {
        logIn("tomasz", "modular77");
        final MixSetActivity a = openMixPage("tags:rock:recent", 0);
        final int mixId = playFromPage(a);
        button(page(a, mixId), SIMILAR).performClick();

        // The similar set id for the playing mix: mix 101 gives "similar:101:seed".
        String similar = "similar:" + mixId + ":seed";
        // The controller switches its active set to the similar one before the new screen starts.
        assertEquals(similar, app().getMixSetsController().getActiveSmartId());
        Intent opened = Shadows.shadowOf(a).peekNextStartedActivity();
        assertEquals(similar, opened.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID"));
        final MixSetActivity set = (MixSetActivity) openNextStarted(a);
        // Waits for the playing mix's page and for at least one more mix after it in the pager.
        waitFor(() -> page(set, mixId) != null && ((ViewPager) set.findViewById(R.id.base_home_pager)).getAdapter().getCount() > 1);
        ViewPager pager = (ViewPager) set.findViewById(R.id.base_home_pager);
        // The playing mix is first in the similar set and stays current.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(mixId, set.getCurrentMixId());
        // The server's similar mixes follow it, each once.
        List<Integer> ids = new ArrayList<>();
        for (Mix m : app().getMixSetsController().getMixesFromSet(similar)) ids.add(m.id);
        // A set with no repeated ids has as many distinct ids as entries.
        assertEquals(ids.size(), new HashSet<>(ids).size());
    }

    @Test
    public void aMixTappedInAListPlaysAndItsPageOpensMixesLikeIt() throws Exception {
        logIn("tomasz", "modular77");
        addStreams();
        MixListActivity list = launch(MixListActivity.class, DorbevanIntentFactory.mixListIntent(app(), "tags:rock", 0, "")).get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        final TextView[] name = new TextView[1];
        waitFor(() -> {
            // The list has no window in Robolectric, so it is measured and laid out at 480 by 800
            // each poll to make it build rows.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            // An empty part matches any text, so this takes the first mix name row found.
            name[0] = findText(rows, R.id.list_item_name, "");
            return name[0] != null;
        });
        name[0].performClick();
        final MixSetActivity a = (MixSetActivity) openNextStarted(list);
        waitFor(() -> page(a, a.getCurrentMixId()) != null);
        final int mixId = a.getCurrentMixId();
        // The opened page shows the mix whose name was tapped.
        assertEquals(name[0].getText().toString(), server.store().mix(mixId).name);

        button(page(a, mixId), SIMILAR).performClick();
        final Activity similar = openNextStarted(a);
        // The similar screen's title becomes "Mixes like " followed by the tapped mix name once
        // loaded.
        waitFor(() -> similar.getTitle().toString().equals("Mixes like " + name[0].getText()));
    }

    @Test
    public void thePlayingMixListsItsTracksAndAStarFavouritesOne() throws Exception {
        logIn("tomasz", "modular77");
        final int me = app().getAppData().currentUser.id;
        final MixSetActivity a = openMixPage("tags:rock:recent", 0);
        final int mixId = playFromPage(a);
        // The first track of the played mix is the one listed first under the card.
        final Model.Track first = server.store().mix(mixId).tracks.get(0);
        assertEquals(first.name, text(page(a, mixId), R.id.track_title));

        ImageView star = (ImageView) page(a, mixId).findViewById(R.id.track_fav_button);
        star.performClick();
        waitFor(() -> server.store().favorites.has(me, first.id));
        // The star view is fetched again after each change rather than kept, as the row may be
        // rebuilt.
        star = (ImageView) page(a, mixId).findViewById(R.id.track_fav_button);
        assertEquals(R.drawable.star_selected, Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        // A second click removes the favourite from the store and shows the unselected star.
        waitFor(() -> !server.store().favorites.has(me, first.id));
        star = (ImageView) page(a, mixId).findViewById(R.id.track_fav_button);
        assertEquals(R.drawable.star_unselected, Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /** The first view under root with this id whose text contains part. */
    static TextView findText(View v, int id, String part) {
        // Depth-first in child order, checking a view before its children; null when nothing
        // matches.
        if (v instanceof TextView && v.getId() == id && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), id, part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Logs in and taps the artist of a favourited track in mira's activity list: the artist details open. */
    private Activity openArtistDetailsFromMirasProfile(Model.Artist artist) throws Exception {
        logIn("tomasz", "modular77");
        // mira's profile is opened while logged in as tomasz.
        Model.User mira = server.store().userByLogin("mira");
        // mira's profile lists her activity; one is a favourited track by this artist.
        final Activity profile = launch(ProfileActivity.class, DorbevanIntentFactory.profileIntent(app(), mira.id, mira.login)).get();
        final ListView list = (ListView) profile.findViewById(android.R.id.list);
        final TextView[] item = new TextView[1];
        waitFor(() -> {
            // Builds each adapter row off-screen with getView and stops at the first whose link
            // text contains the artist's name; the adapter is null until the profile has loaded.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && item[0] == null; i++) {
                item[0] = findText(list.getAdapter().getView(i, null, list), R.id.activity_item_link_tv, artist.name);
            }
            return item[0] != null;
        });
        ClickableSpan[] spans = ((Spanned) item[0].getText()).getSpans(0, item[0].length(), ClickableSpan.class);
        // The last clickable span of the activity line is taken as the artist link.
        spans[spans.length - 1].onClick(item[0]);
        // Runs the pending fragment transaction and main-thread work so the "dialogArtist"
        // fragment is shown before returning.
        profile.getFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    @Test
    public void artistOfAFavouritedTrackShowsBioAndOpensItsLinks() throws Exception {
        Model.Artist artist = server.store().artistByName("Circuit Bloom");
        final Activity profile = openArtistDetailsFromMirasProfile(artist);
        View details = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("dialogArtist")).getView();
        assertEquals(artist.name, text(details, R.id.artist_name_tv));
        assertEquals(artist.bio, text(details, R.id.list_item_mix_description));
        assertEquals(artist.location, text(details, R.id.artist_location_tv));
        ButtonBarView links = (ButtonBarView) details.findViewById(R.id.artist_details_button_bar);
        // Button 2 of the artist bar opens the official site and button 1 the artist's Twitter
        // page.
        links.getButton(2).performClick();
        assertEquals(artist.officialUrl, Shadows.shadowOf(profile).getNextStartedActivity().getDataString());
        links.getButton(1).performClick();
        assertEquals("https://twitter.com/" + artist.twitter, Shadows.shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void artistWebsiteThatNoAppOpensLeavesTheDetailsOpen() throws Exception {
        Model.Artist artist = server.store().artistByName("Circuit Bloom");
        final Activity profile = openArtistDetailsFromMirasProfile(artist);
        View details = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("dialogArtist")).getView();

        // No app on the device opens web links: the tap opens nothing and the details stay.
        Shadows.shadowOf(app()).checkActivities(true);
        ((ButtonBarView) details.findViewById(R.id.artist_details_button_bar)).getButton(2).performClick();
        // With activity checking on, a link no app can handle starts nothing.
        assertEquals(null, Shadows.shadowOf(profile).getNextStartedActivity());
        // The details still show the artist after the failed tap.
        assertEquals(artist.name, text(details, R.id.artist_name_tv));
    }
}
