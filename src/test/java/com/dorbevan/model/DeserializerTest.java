/*
 * Checks that the Gson built by the deserializer factory turns server JSON into model objects: a
 * home-feed card whose content has another shape becomes null without failing the response, a date
 * field keeps its raw text beside a relative form, and date parsing gives the same result under
 * concurrent calls.
 */
package com.dorbevan.model;

import com.dorbevan.commons.model.Review;
import com.dorbevan.commons.model.apiresponses.HomeFeedResponse;
import com.dorbevan.model.deserializers.DeserializerFactory;
import com.dorbevan.util.DateUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's Gson (ApiModule) reads the server's JSON through these deserializers. */
@RunWith(RobolectricTestRunner.class)
public class DeserializerTest {

    /**
     * The factory takes the application context; every test reads through this one configured
     * instance.
     */
    private final Gson gson = DeserializerFactory.createGsonBuilder(RuntimeEnvironment.getApplication()).create();

    @Test
    public void cardContentThatIsNoMixBecomesNullWithoutFailingTheFeed() {
        // The first card's content is an object holding a mix, while the second's is an array, a
        // shape that cannot be read as a mix.
        String json = "{\"home_feed\":{\"id\":3,\"cards\":["
                + "{\"content\":{\"mix\":{\"id\":7,\"name\":\"Night drive\"}},\"reasons\":[]},"
                + "{\"content\":[\"a playlist\"],\"reasons\":[]}],"
                + "\"pagination\":{\"current_page\":1,\"total_pages\":2}}}";
        HomeFeedResponse response = gson.fromJson(json, HomeFeedResponse.class);
        // Both cards survive, so the odd content is dropped for its own card only, not for the
        // card list or the whole response.
        assertEquals(2, response.home_feed.cards.size());
        assertEquals("Night drive", response.home_feed.cards.get(0).content.mix.name);
        assertNull(response.home_feed.cards.get(1).content);
    }

    @Test
    public void datesKeepTheirTextAndReadAsTimeAgo() {
        Review review = gson.fromJson("{\"id\":1,\"body\":\"great\",\"created_at\":\"2015-01-31T12:00:00Z\"}", Review.class);
        assertEquals("2015-01-31T12:00:00Z", review.created_at.rawDate);
        // The timestamp lies years in the past, so its relative text names years; the assertion
        // message shows the actual text if it fails.
        assertTrue(review.created_at.timeAgo, review.created_at.timeAgo.contains("year"));

        Review unparsable = gson.fromJson("{\"created_at\":\"yesterday\"}", Review.class);
        // Text that is not a date still gives an object, with an empty relative form rather than
        // an exception.
        assertEquals("", unparsable.created_at.timeAgo);
    }

    /** Retrofit parses the trunk and the home feed on two threads at once, through the one date format. */
    @Test
    public void datesParseRightWhenResponsesArriveTogether() throws Exception {
        final Date expected = DateUtil.parse("2015-01-31T12:00:00Z");
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            // 400 parses over 4 threads give many overlapping calls; each task compares its result
            // with the date parsed once on the test thread.
            results.add(threads.submit(() -> expected.equals(DateUtil.parse("2015-01-31T12:00:00Z"))));
        }
        for (Future<Boolean> result : results) {
            // A task that threw makes get() throw too, which also fails the test.
            assertTrue(result.get());
        }
        threads.shutdown();
    }
}
