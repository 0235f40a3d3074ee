/*
 * Robolectric tests open MixListActivity for a mix set's smart id and check its rows, title, sort
 * menu, paging and cast button against the test server, whose own answer serverSet reads over
 * HTTP. Tests that need particular data add mixes by tomasz through addMix, which records their
 * ids in added so that dropAddedMixes removes them after each test. shown reduces the list adapter
 * to real mix ids, and layOut gives the list a fixed size so row views exist before a test clicks
 * them. Page loads are counted in the server's request log, and the later tests call
 * MixSetsController directly for building smart ids, refreshing and paging.
 */
package com.dorbevan.explore;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.ads.MixAd;
import com.dorbevan.enums.MixSetSort;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.MixListActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import replacement.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A list of mixes (collection, a user's mixes, liked mixes, a tag set), its sort menu and its pages. */
@RunWith(RobolectricTestRunner.class)
public class MixListTest extends AppTestSupport {

    /**
     * Milliseconds in a day, used to backdate publishedAt; the long type keeps daysAgo * DAY in
     * long arithmetic, so 60 days (5,184,000,000 ms) does not overflow int.
     */
    private static final long DAY = 86400000L;
    /**
     * Ids of the mixes this test put into the store; as an instance field it starts empty for each
     * test.
     */
    private final List<Integer> added = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        logIn("mira", "sunrise42");
        // What LauncherActivity does at every start of the app.
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
    }

    /**
     * Removes only the keys this test added, so later tests see the store's own sets.
     */
    @After
    public void dropAddedMixes() {
        synchronized (server.store()) {
            for (Integer id : added) server.store().mixes.remove(id);
        }
    }

    /** A published mix by tomasz with the tag, published that many days ago. */
    private int addMix(String tag, int daysAgo, int plays) {
        // The whole mix is built under the store's lock; newId names it and its slug, so id 900
        // with tag crate gives "crate 900" and "crate-900".
        synchronized (server.store()) {
            Model.Mix m = new Model.Mix();
            m.id = server.store().newId();
            m.userId = server.store().userByLogin("tomasz").id;
            m.name = tag + " " + m.id;
            m.slug = tag + "-" + m.id;
            m.tags.add(tag);
            // Now minus daysAgo whole days; 5 gives five days before the call.
            m.publishedAt = System.currentTimeMillis() - daysAgo * DAY;
            m.playsCount = plays;
            server.store().mixes.put(m.id, m);
            added.add(m.id);
            return m.id;
        }
    }

    /** The set as the server answers it to mira: its name and its mix ids in order (one long page). */
    private static JsonObject serverSet(String smartId) throws Exception {
        // Asks the server directly with mira's token and per_page=100, so one page holds the whole
        // set at the sizes used here; URLEncoder turns each colon of the smart id into %3A.
        String token = server.store().userByLogin("mira").token;
        URL url = new URL("http://" + server.host() + "/mix_sets/" + URLEncoder.encode(smartId, "UTF-8")
                + ".json?per_page=100&user_token=" + token);
        // try-with-resources closes the stream; the mix_set object is taken out of the top-level
        // JSON.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("mix_set");
        }
    }

    /**
     * The set's mix ids in the server's order, which is the order the list must show.
     */
    private static List<Integer> serverIds(String smartId) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement m : serverSet(smartId).getAsJsonArray("mixes")) ids.add(m.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    private static MixListActivity open(String smartId) throws Exception {
        // Launches the list and waits until at least one mix row is in the adapter, so a set that
        // stays empty ends in the wait's failure.
        final MixListActivity a = launch(MixListActivity.class, DorbevanIntentFactory.mixListIntent(app(), smartId, 0, "")).get();
        waitFor(() -> !shown(list(a)).isEmpty());
        return a;
    }

    private static ListView list(MixListActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** The mixes the list shows, top to bottom (header, footer and ad rows left out). */
    private static List<Integer> shown(ListView lv) {
        // Only MixAd items that are not ads count; the adapter may still be null before the first
        // page, and header or footer items fail the instanceof check.
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MixAd && !((MixAd) item).isAd) ids.add(((MixAd) item).mix.id);
        }
        return ids;
    }

    /** Scrolls to the last row, as a finger would. */
    private static void scrollToEnd(ListView lv) {
        // Selecting the last position and laying out puts the end on screen, which the paging
        // tests expect to request the next page.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        layOut(lv);
    }

    /** Lays the list out on a phone-sized screen. */
    private static void layOut(ListView lv) {
        // A fixed 480x800 measure and layout creates the row views that getChildAt returns.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
    }

    /**
     * Counts logged requests whose path holds /mix_sets/ followed by the smart id, so the caller
     * passes it in the form it takes in the path.
     */
    private static int pageRequests(String smartIdInPath) {
        int n = 0;
        synchronized (server.store()) {
            for (String r : server.store().requests) if (r.contains("/mix_sets/" + smartIdInPath)) n++;
        }
        return n;
    }

    @Test
    public void collectionsUsersMixesLikedMixesAndTagSetsListTheServersMixesAndOpenThem() throws Exception {
        // The liked set's smart id depends on the signed-in user, so it comes from the controller.
        String liked = app().getMixSetsController().getLikedSmartId();
        for (String smartId : new String[]{"collection:staff-picks", "dj:2", liked, "tags:funk"}) {
            MixListActivity a = open(smartId);
            JsonObject set = serverSet(smartId);
            // The smart id is the assertion message, naming the set that failed.
            assertEquals(smartId, serverIds(smartId), shown(list(a)));
            // The activity's title must be the set's relative_name from the server.
            assertEquals(set.get("relative_name").getAsString(), a.getTitle().toString());
        }

        MixListActivity a = open("tags:funk");
        ListView lv = list(a);
        layOut(lv);
        // first is the top mix; the loop clicks the laid-out row whose name matches it, so that
        // row must be on screen.
        int first = shown(lv).get(0);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.list_item_name);
            if (name != null && name.getText().toString().equals(server.store().mix(first).name)) name.performClick();
        }
        // Idling runs the click's posted work before the started intent is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent page = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(MixSetActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(first, page.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0));
        assertEquals("tags:funk", page.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID"));
    }

    @Test
    public void aTagListAndItsMixPageShowOneCastButtonOfferingTheRoutes() throws Exception {
        // Exactly one cast button on the tag list, then on the mix page of the same set.
        assertEquals(1, castButtons(open("tags:funk"), R.id.menu_item_sort_hot).size());
        MixSetActivity page = launch(MixSetActivity.class, DorbevanIntentFactory.mixsetIntent(app(), "tags:funk", 0, "")).get();
        List<View> cast = castButtons(page, R.id.menu_item_sort_hot);
        assertEquals(1, cast.size());
        cast.get(0).performClick();
        // Clicking it opens a dialog listing the routes, and the first route's text is checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListAdapter routes = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("Stand-in audio route", String.valueOf(routes.getItem(0)));
    }

    @Test
    public void theSortMenuReordersTheTagSetAsTheServerSortsIt() throws Exception {
        // Hot, popular and recent each put these three in another order.
        addMix("crate", 0, 20);
        // The three mixes pair more plays with greater age (20 plays now, 40 at 5 days, 60 at 60
        // days), so ordering by plays and ordering by date disagree.
        addMix("crate", 5, 40);
        addMix("crate", 60, 60);
        // The order with no sort suffix is the server's for the bare smart id.
        final MixListActivity a = open("tags:crate");
        assertEquals(serverIds("tags:crate"), shown(list(a)));
        Menu menu = ((Toolbar) a.findViewById(R.id.app_toolbar)).getMenu();

        // Each menu action reorders the list; the expected order is read from the server with the
        // sort suffix added, as in tags:crate:popular.
        menu.performIdentifierAction(R.id.menu_item_sort_popular, 0);
        final List<Integer> popular = serverIds("tags:crate:popular");
        waitFor(() -> shown(list(a)).equals(popular));

        menu.performIdentifierAction(R.id.menu_item_sort_recent, 0);
        final List<Integer> recent = serverIds("tags:crate:recent");
        waitFor(() -> shown(list(a)).equals(recent));

        menu.performIdentifierAction(R.id.menu_item_sort_hot, 0);
        final List<Integer> hot = serverIds("tags:crate:hot");
        waitFor(() -> shown(list(a)).equals(hot));
        // All three orders must differ, or the test could pass without any reorder.
        assertTrue(!hot.equals(popular) && !hot.equals(recent) && !popular.equals(recent));
    }

    @Test
    public void theNextPageLoadsAtTheEndUntilTheLastAndRepeatsNoMix() throws Exception {
        // 14 mixes aged 1 to 14 days give a fixed recent order; with a first page of 12, two are
        // left for page two.
        for (int i = 0; i < 14; i++) addMix("crate", i + 1, i);
        final List<Integer> all = serverIds("tags:crate:recent");
        MixListActivity a = open("tags:crate:recent");
        final ListView lv = list(a);
        assertEquals(all.subList(0, 12), shown(lv));

        // A mix published meanwhile pushes the first page's last mix onto the second page.
        addMix("crate", 0, 0);
        // shown must end equal to all, the 14 fetched before the newcomer, each once, even though
        // the server's order has moved by one place.
        scrollToEnd(lv);
        waitFor(() -> shown(lv).size() > 12);
        assertEquals(all, shown(lv));

        // After the last page, another scroll to the end must send no further page request.
        int requests = pageRequests("tags:crate:recent");
        scrollToEnd(lv);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, pageRequests("tags:crate:recent"));
        ListAdapter adapter = lv.getAdapter();
        // The adapter's last position is the footer, and with no page left to load it holds no
        // views.
        View footer = adapter.getView(adapter.getCount() - 1, null, lv);
        assertEquals(0, ((ViewGroup) footer).getChildCount());
    }

    @Test
    public void aRefreshedSetLoadsItsNextPageAgain() throws Exception {
        // Same 14 mixes as above; the first scroll loads the second page.
        for (int i = 0; i < 14; i++) addMix("crate", i + 1, i);
        final List<Integer> all = serverIds("tags:crate:recent");
        final ListView lv = list(open("tags:crate:recent"));
        scrollToEnd(lv);
        waitFor(() -> shown(lv).size() > 12);

        // Pull to refresh: the set starts again from its first page.
        final MixSetsController c = app().getMixSetsController();
        lv.setSelection(0); // back at the top, so the list itself asks for no page
        layOut(lv);
        // true asks for the set again from its first page, so it must drop back to 12 mixes before
        // requestNextPage fetches page two once more and reaches all 14.
        c.requestSetById("tags:crate:recent", true);
        waitFor(() -> c.getMixSetById("tags:crate:recent").getMixes().size() == 12);
        c.requestNextPage("tags:crate:recent");
        waitFor(() -> c.getMixSetById("tags:crate:recent").getMixes().size() == all.size());
    }

    @Test
    public void sortSuffixesReplaceEachOtherAndSafeStaysLast() {
        // A new sort suffix replaces an old one instead of stacking, :safe stays at the end, and
        // an empty id comes back empty.
        MixSetsController c = app().getMixSetsController();
        assertEquals("tags:funk:hot", c.appendSortToSmartId("tags:funk", MixSetSort.HOT));
        assertEquals("tags:funk:recent", c.appendSortToSmartId("tags:funk:popular", MixSetSort.RECENT));
        assertEquals("tags:funk:popular:safe", c.appendSortToSmartId("tags:funk:safe", MixSetSort.POPULAR));
        assertEquals("tags:funk:hot:safe", c.appendSortToSmartId("tags:funk:recent:safe", MixSetSort.HOT));
        assertEquals("", c.appendSortToSmartId("", MixSetSort.HOT));
    }

    @Test
    public void theUsersSetsAreNamedByTheirIdAndASimilarSetStartsWithItsSeedOnce() throws Exception {
        MixSetsController c = app().getMixSetsController();
        int mira = server.store().userByLogin("mira").id;
        // The user's own sets carry mira's numeric id after their prefix.
        assertEquals("liked:" + mira, c.getLikedSmartId());
        assertEquals("social_feed:" + mira, c.getFeedSmartId());
        assertEquals("listened:" + mira, c.getListenedSmartId());

        open("tags:funk");
        // The seed is the first mix the controller holds for tags:funk, which open has just
        // loaded.
        com.dorbevan.commons.model.Mix seed = c.getMixesFromSet("tags:funk").get(0);
        // The similar set is named similar:<seed id>:seed, and the server lists the seed first.
        final String similar = c.createSimilarSetWithFirstMix(seed);
        assertEquals("similar:" + seed.id + ":seed", similar);
        final List<Integer> expected = serverIds(similar);
        assertEquals(seed.id, (int) expected.get(0));
        // Waits for more than the seed; the controller's ids must then match the server's exactly,
        // so the seed appears only once.
        waitFor(() -> c.getMixesFromSet(similar).size() > 1);
        List<Integer> ids = new ArrayList<>();
        for (com.dorbevan.commons.model.Mix m : c.getMixesFromSet(similar)) ids.add(m.id);
        assertEquals(expected, ids);
    }
}
