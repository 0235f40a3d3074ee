/*
 * Robolectric tests drive the explore screen against the test server that AppTestSupport exposes
 * as server. They launch ExploreActivity, type into its search field, tap the chips in
 * filters_grid, and compare what the screen lists with what server.store() holds or has logged.
 * The explore and grid fields are set by open, which must run before the helpers that read the
 * screen. Typing goes through type, which advances the main looper so the field's delayed search
 * runs, and the screens a click starts are read back through nextStarted.
 */
package com.dorbevan.explore;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.explore.view.ExploreActivity;
import com.dorbevan.explore.view.ExploreMixListView;
import com.dorbevan.explore.view.ExploreUserListView;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The explore screen searches the server's tags, users and mixes and lists the mixes of picked tags. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest extends AppTestSupport {

    /**
     * The activity under test, set by open and read by every screen helper.
     */
    private ExploreActivity explore;
    /**
     * The container of the chips; each child's tag holds the chip's term, which is how chips reads
     * it.
     */
    private ViewGroup grid;

    /**
     * Runs before each test, so every screen here opens signed in as mira, with the dialog helper
     * in place.
     */
    @Before
    public void signIn() throws Exception {
        logIn("mira", "sunrise42");
        // What LauncherActivity does at every start of the app.
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper());
    }

    /**
     * Launches the screen and blocks until the grid shows at least one chip, so a test can read
     * chips at once; grid is looked up only here, so a relaunched screen needs another open.
     */
    private void open(Intent intent) throws Exception {
        explore = launch(ExploreActivity.class, intent).get();
        grid = (ViewGroup) explore.findViewById(R.id.filters_grid);
        waitFor(() -> grid.getChildCount() > 0);
    }

    /**
     * Reads the chips' tags in display order through String.valueOf, so a child without a tag
     * reads as "null" instead of failing.
     */
    private List<String> chips() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) out.add(String.valueOf(grid.getChildAt(i).getTag()));
        return out;
    }

    /**
     * Finds the chip by its index in chips(); for an absent term indexOf gives -1, getChildAt
     * returns null, and a following click throws NullPointerException.
     */
    private View chip(String term) {
        return grid.getChildAt(chips().indexOf(term));
    }

    /** Types into the search field and lets its typing pause pass. */
    private void type(String text) {
        ((TextView) explore.findViewById(R.id.explore_filter_input)).setText(text);
        // Moving the paused main looper 300 ms forward runs whatever the field posted with a delay
        // up to that long.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The tests expect 1 page with no query, and 2 or 3 when a query also matches people or mixes.
     */
    private int pages() {
        return ((ViewPager) explore.findViewById(R.id.view_pager)).getAdapter().getCount();
    }

    /** The list of the pager page of this type, laid out as on a phone screen. */
    private ListView list(Class<?> page) {
        // Takes the first pager child of the given class, then measures and lays out its list at
        // 480x800, which makes the ListView create the row views that getChildAt returns.
        ViewPager pager = (ViewPager) explore.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                ListView lv = (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
                lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                lv.layout(0, 0, 480, 800);
                return lv;
            }
        }
        // Reached only when no attached pager child is of the class.
        throw new AssertionError("no " + page.getSimpleName() + " page");
    }

    /**
     * Runs the queued main-looper work first, so a click's posted startActivity has happened, then
     * takes the next started intent, or null.
     */
    private Intent nextStarted() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(explore).getNextStartedActivity();
    }

    @Test
    public void typedTagsComeFromTheServerAndPickedTagsListTheMixesCarryingAllOfThem() throws Exception {
        // The extra tag exists only while the screen loads its first tags, and finally removes it
        // even if open fails, so other tests see the store unchanged.
        synchronized (server.store()) {
            server.store().mix(104).tags.add("vaporwave");
        }
        try {
            open(DorbevanIntentFactory.searchIntent(app()));
        } finally {
            synchronized (server.store()) {
                server.store().mix(104).tags.remove("vaporwave");
            }
        }
        // The added tag must show among the first chips, which proves they come from the server.
        assertTrue(chips().containsAll(Arrays.asList("vaporwave", "funk", "chill", "Ruth Calder")));

        // "chi" must narrow the chips to exactly chill; once chill is picked, electronic is
        // offered and picked as well.
        type("chi");
        waitFor(() -> chips().equals(Arrays.asList("chill")));
        chip("chill").performClick();
        waitFor(() -> chips().contains("electronic"));
        chip("electronic").performClick();

        final RecyclerView gallery = (RecyclerView) explore.findViewById(R.id.mix_set_gallery);
        // Picked tags leave the grid, so waiting until electronic is gone and the grid is not
        // empty means both picks took effect before the gallery is read.
        waitFor(() -> !chips().isEmpty() && !chips().contains("electronic"));
        List<Integer> shown = new ArrayList<>();
        for (Mix m : ((com.dorbevan.ui.views.gallery.MixGalleryAdapter) gallery.getAdapter()).getMixes()) shown.add(m.id);
        // The expected ids are every store mix that carries both tags.
        List<Integer> carrying = new ArrayList<>();
        synchronized (server.store()) {
            for (Model.Mix m : server.store().mixes.values()) {
                if (m.tags.contains("chill") && m.tags.contains("electronic")) carrying.add(m.id);
            }
        }
        // The gallery's order is not under test, so its ids are sorted before the comparison.
        shown.sort(null);
        assertEquals(carrying, shown);
        assertEquals(View.VISIBLE, explore.findViewById(R.id.mix_set_layout).getVisibility());

        // Tapping the mix in the middle of the gallery opens it in its tag set.
        View centre = gallery.findChildViewUnder(gallery.getWidth() / 2f, gallery.getHeight() / 2f);
        // A DOWN and an UP at the same time and point inside the centre child make a tap, which
        // the view turns into a click.
        long t = SystemClock.uptimeMillis();
        centre.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        centre.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent page = nextStarted();
        assertEquals(MixSetActivity.class.getName(), page.getComponent().getClassName());
        // The smart id joins the picked tags with +, here chill and then electronic.
        assertEquals("tags:chill+electronic", page.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID"));
        assertEquals(((Mix) centre.getTag()).id, page.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0));
    }

    @Test
    public void aSearchListsMatchingPeopleAndMixesThatOpenTheirPages() throws Exception {
        open(DorbevanIntentFactory.searchIntent(app()));
        type("jonah");
        // Three pages means the query matched people and mixes too; the tab row is visible, unlike
        // with one page in the next test.
        waitFor(() -> pages() == 3);
        assertEquals(View.VISIBLE, explore.findViewById(R.id.tab_layout).getVisibility());

        // Exactly one user matches jonah, and clicking the row must open ProfileActivity with his
        // id.
        ListView people = list(ExploreUserListView.class);
        assertEquals(1, people.getAdapter().getCount());
        View person = people.getChildAt(0);
        assertEquals("jonah", ((TextView) person.findViewById(R.id.mainText)).getText().toString());
        person.performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(server.store().userByLogin("jonah").id, profile.getIntExtra("com.dorbevan.EXTRA_USER_ID", 0));

        // jonah's own mixes match by their DJ's name.
        ListView mixes = list(ExploreMixListView.class);
        // Counts every store mix whose userId is jonah's, since the search matches mixes by their
        // DJ.
        List<Integer> his = new ArrayList<>();
        synchronized (server.store()) {
            for (Model.Mix m : server.store().mixes.values()) if (m.userId == server.store().userByLogin("jonah").id) his.add(m.id);
        }
        assertEquals(his.size(), mixes.getAdapter().getCount());
        // Clicking the first row's name opens the mix page; the opened id must be one of jonah's,
        // and its stored name must equal the row's text.
        TextView name = (TextView) mixes.getChildAt(0).findViewById(R.id.list_item_name);
        name.performClick();
        Intent page = nextStarted();
        assertEquals(MixSetActivity.class.getName(), page.getComponent().getClassName());
        int opened = page.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0);
        assertTrue(his.contains(opened));
        assertEquals(name.getText().toString(), server.store().mix(opened).name);
    }

    /** What the app asked the server for since the given point of its access log. */
    private static List<String> requestsSince(int from) {
        // Copies the log from index from to its end under the store's lock, so the test can
        // iterate while the server appends; from must not exceed the current size, or subList
        // throws.
        synchronized (server.store()) {
            return new ArrayList<>(server.store().requests.subList(from, server.store().requests.size()));
        }
    }

    /**
     * The log's current length, used as a start mark for requestsSince.
     */
    private static int requestCount() {
        synchronized (server.store()) {
            return server.store().requests.size();
        }
    }

    @Test
    public void clearingTheQueryDropsTheResultsAndABlankQuerySendsNothing() throws Exception {
        open(DorbevanIntentFactory.searchIntent(app()));
        // The chips shown with no query are kept, so the test can check that clearing the field
        // brings exactly them back.
        final List<String> browsed = chips();
        type("mira");
        waitFor(() -> pages() == 3 && !chips().equals(browsed));

        type("");
        waitFor(() -> pages() == 1 && chips().equals(browsed));
        assertEquals(View.GONE, explore.findViewById(R.id.tab_layout).getVisibility());

        // Spaces alone, even with the keyboard's search key, are no query; the next one is.
        int from = requestCount();
        TextView input = (TextView) explore.findViewById(R.id.explore_filter_input);
        input.setText("   ");
        // IME_ACTION_SEARCH is what the keyboard's search key sends; spaces alone must not start a
        // search, whether typed or submitted.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        type("fu");
        waitFor(() -> pages() == 2 && chips().equals(Arrays.asList("funk")));
        List<String> searches = new ArrayList<>();
        for (String r : requestsSince(from)) if (r.contains("search")) searches.add(r);
        // Exactly three search requests after the mark, each carrying q=fu, show that neither the
        // spaces nor the search key sent anything.
        assertEquals(3, searches.size());
        for (String r : searches) assertTrue(r, r.contains("q=fu"));
    }

    @Test
    public void withATagPickedASearchLooksUpTagsOnly() throws Exception {
        // As a tag tapped in a mix list opens the screen.
        open(DorbevanIntentFactory.searchIntent(app()).putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", "funk"));
        // The tag passed in the intent is already picked, so the grid does not offer it.
        assertTrue(!chips().contains("funk"));

        // The search button leads the row of picked tags.
        RecyclerView picked = (RecyclerView) explore.findViewById(R.id.selected_filters_grid);
        // Two children: the search button and funk, the one picked tag.
        waitFor(() -> picked.getChildCount() == 2);
        picked.getChildAt(0).performClick();
        int from = requestCount();
        type("so");
        // With funk picked, "so" must leave only the soul chip and keep the pager at one page.
        waitFor(() -> chips().equals(Arrays.asList("soul")));
        assertEquals(1, pages());
        // No request after the mark may use the /search/ path.
        for (String r : requestsSince(from)) assertTrue(r, !r.contains("/search/"));
    }
}
