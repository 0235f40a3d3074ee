/*
 * Robolectric tests start the app from LauncherActivity, follow the intent it starts into
 * HomeOnlyActivity, and check the home feed, drawer, followed users' feed, sleep timer, tips and
 * ad slots against the test server's store. openHome keeps the home screen's controller in
 * homeScreen, so a test can drive lifecycle steps or send new intents. Time is moved by hand: idle
 * runs what is queued on the main looper, runUntil advances it in 100 ms steps for media and
 * delayed posts, and row scrolls a RecyclerView until the holder for a position exists. Ads are
 * switched off in the store after each test, and the sleep timer singleton is cleared both before
 * and after each test.
 */
package com.dorbevan.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.commons.model.Card;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.manager.SleeperTimerController;
import com.dorbevan.mixpage.MixPageTest;
import com.dorbevan.playback.LocalMediaSession;
import com.dorbevan.ui.NetworkErrorDialogHelper;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixListActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.fragments.HomeFeedFragment;
import com.dorbevan.ui.views.recycler.CardRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home screen: its feed, drawer, followed users' feed, sleep timer, tooltips and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Two tests switch ads on in the shared store, so each test ends with them off again.
     */
    @After
    public void turnAdsOff() {
        synchronized (server.store()) { server.store().settings.addProperty("enable_ads", false); }
    }

    @Before
    @After
    public void forgetSleepTimer() throws Exception {
        // SleeperTimerController is a process-wide singleton; each test's app gets its own.
        java.lang.reflect.Field f = SleeperTimerController.class.getDeclaredField("sSleeperTimerController");
        // setAccessible lifts the reflective access check, and setting the static field to null
        // leaves no timer state for the next test.
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Controller of the screen opened by openHome, used for lifecycle steps and newIntent.
     */
    private ActivityController<HomeOnlyActivity> homeScreen;

    /** Starts the app from the launcher, as a logged-in user does, and opens the home screen. */
    private HomeOnlyActivity openHome(String login, String password) throws Exception {
        logIn(login, password);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = launch(LauncherActivity.class, main).get();
        // Waits for the launcher's started intent, then builds home from exactly that intent, so
        // it carries the launcher's extras.
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        homeScreen = Robolectric.buildActivity(HomeOnlyActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
        // Lets posted start-up work finish before the screen is returned.
        idle();
        return homeScreen.get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run (media, delayed posts) until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Up to 3000 steps of 100 ms looper time, five simulated minutes, with 5 ms real sleeps so
        // background threads such as media playback can progress; the last check fails with "timed
        // out".
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.call());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls, then tries up to 100 times, idling and requesting layout with 10 ms sleeps,
        // until the holder is bound; if it never is, holder stays null and holder.itemView throws
        // NullPointerException.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 100 && holder == null; i++) {
            idle();
            holder = list.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                // A page arriving while the list scrolls leaves a layout to do.
                list.requestLayout();
                try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        }
        return holder.itemView;
    }

    /** The drawer row showing this text (its start, for the sleep timer's remaining time). */
    private static View drawerRow(Activity activity, String text) {
        // Binds each drawer position in turn through row and returns the first row whose label
        // starts with the text, so "Sleep timer" also finds the label with the remaining time
        // added.
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            TextView label = (TextView) row(drawer, i).findViewById(R.id.drawer_text_item);
            if (label != null && label.getText().toString().startsWith(text)) return row(drawer, i);
        }
        throw new AssertionError("no drawer row " + text);
    }

    /**
     * Full label text, including any timer suffix.
     */
    private static String label(View drawerRow) {
        return ((TextView) drawerRow.findViewById(R.id.drawer_text_item)).getText().toString();
    }

    private static Intent clickAndGetStarted(View view) {
        // Clears the intents recorded before the click, so the one read after it is the click's;
        // fails when the click started nothing.
        ShadowApplication app = Shadows.shadowOf(app());
        // Each call removes one recorded intent, so the loop ends once none remain.
        while (app.getNextStartedActivity() != null) { }
        view.performClick();
        idle();
        Intent started = app.getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }

    private static String cardName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.list_item_name)).getText().toString();
    }

    @Test
    public void homeFeedShowsTheServersCardsPagesToTheEndRefreshesAndOpensMixesAndUsers() throws Exception {
        HomeOnlyActivity home = openHome("mira", "sunrise42");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        List<Card> cards = app().getHomeController().getHomeFeed().cards;
        // mira's first page holds 8 cards.
        assertEquals(8, cards.size());
        // Rows above the cards are headers, so card i sits at position headers + i.
        int headers = list.getAdapter().getItemCount() - cards.size();
        assertEquals(cards.get(0).content.mix.name, cardName(list, headers));
        // Above the feed's cards: the trunk's home message and its sponsored mix.
        assertEquals("Staff picks, every week", ((TextView) row(list, 1).findViewById(R.id.home_message_title)).getText().toString());
        // The sponsored mix is the row just above the first card.
        assertEquals("Open Road", cardName(list, headers - 1));

        // Scrolling to the end loads the last page (mira's feed holds 10 cards, 8 a page), then no more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Ten cards after the second page; a further scroll to the end must add no row, so the
        // count stays headers + 10.
        waitFor(() -> app().getHomeController().getHomeFeed().cards.size() == 10);
        idle();
        assertEquals(cards.get(9).content.mix.name, cardName(list, headers + 9));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        assertEquals(headers + 10, list.getAdapter().getItemCount());

        // Pull to refresh reloads the first page from the server.
        String name = cards.get(0).content.mix.name;
        // Renaming the first mix on the server, then calling onRefresh as the pull gesture would,
        // must show the new name; the old name is put back afterwards for the later tests.
        synchronized (server.store()) { server.store().mix(cards.get(0).content.mix.id).name = "Renamed"; }
        ((HomeFeedFragment) home.getFragmentManager().findFragmentById(R.id.content_container)).onRefresh();
        // The feed is checked for null before its first card is read, since it is read while the
        // refresh is still running.
        waitFor(() -> app().getHomeController().getHomeFeed() != null
                && "Renamed".equals(app().getHomeController().getHomeFeed().cards.get(0).content.mix.name));
        idle();
        assertEquals("Renamed", cardName(list, headers));
        synchronized (server.store()) { server.store().mix(cards.get(0).content.mix.id).name = name; }

        Card first = app().getHomeController().getHomeFeed().cards.get(0);
        // Tapping the name starts the mix page for that mix, which must launch; tapping the avatar
        // starts the profile of the mix's user.
        Intent mix = clickAndGetStarted(row(list, headers).findViewById(R.id.list_item_name));
        assertEquals(first.content.mix.id, mix.getIntExtra("com.dorbevan.EXTRA_MIX_ID", 0));
        assertNotNull(launch(com.dorbevan.ui.activities.MixSetActivity.class, mix).get());
        Intent user = clickAndGetStarted(row(list, headers).findViewById(R.id.list_item_user_avatar_wrapper));
        assertEquals(first.content.mix.user.id, user.getIntExtra("com.dorbevan.EXTRA_USER_ID", 0));
    }

    @Test
    public void headerNamesTheLastHeardMixThenTheOnePlayedFromTheFeed() throws Exception {
        // Every media source reports 20 s and no preparation delay, so the shadow player can start
        // playback.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        HomeOnlyActivity home = openHome("leila", "porchlight9");
        TextView title = home.findViewById(R.id.home_gallery_title_tv), mix = home.findViewById(R.id.mix_title);
        waitFor(() -> mix.getText().length() > 0);
        // Before anything plays, the header offers to resume leila's last heard mix.
        assertEquals("Resume playing Sunday Soul", title.getText() + " " + mix.getText());

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        List<Card> cards = app().getHomeController().getHomeFeed().cards;
        // The first card's play button starts playback, and the test waits for STATE_PLAYING.
        clickAndGetStarted(row(list, list.getAdapter().getItemCount() - cards.size()).findViewById(R.id.list_item_play_button));
        runUntil(() -> app().getPlaybackUIController().getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // The trunk is compared by identity, to know that the refresh has replaced it.
        Object before = app().getHomeController().getTrunk();
        ((HomeFeedFragment) home.getFragmentManager().findFragmentById(R.id.content_container)).onRefresh();
        waitFor(() -> app().getHomeController().getTrunk() != before);
        idle();
        // After the refresh the header names the mix now playing.
        assertEquals("Now playing " + cards.get(0).content.mix.name, title.getText() + " " + mix.getText());
    }

    @Test
    public void drawerOpensEachScreenAndMarksTheCurrentOne() throws Exception {
        HomeOnlyActivity home = openHome("mira", "sunrise42");
        assertTrue(drawerRow(home, "Home").isSelected());
        assertFalse(drawerRow(home, "Explore").isSelected());

        // Each drawer label paired with the activity class its click must start.
        String[][] rows = {
                {"Profile", "com.dorbevan.ui.activities.ProfileActivity"},
                {"Feed", "com.dorbevan.ui.activities.MixListActivity"},
                {"Liked mixes", "com.dorbevan.ui.activities.MixListActivity"},
                {"Favorite tracks", "com.dorbevan.ui.activities.FavoriteTracksActivity"},
                {"Explore", "com.dorbevan.explore.view.ExploreActivity"},
                {"Settings", "com.dorbevan.ui.activities.SettingsActivity"},
        };
        for (String[] r : rows) {
            Intent started = clickAndGetStarted(drawerRow(home, r[0]));
            assertEquals(r[0], r[1], started.getComponent().getClassName());
        }
        // Liked mixes opens liked:1, where 1 is mira's id in this store.
        assertEquals("liked:1", clickAndGetStarted(drawerRow(home, "Liked mixes"))
                .getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID"));

        // A collection opens its list, which marks it in its own drawer; home goes back home.
        Intent collection = clickAndGetStarted(drawerRow(home, "Staff picks"));
        MixListActivity staffPicks = launch(MixListActivity.class, collection).get();
        // The list's drawer is filled after launch, so idle runs inside the waited condition until
        // the collection's row is selected.
        waitFor(() -> { idle(); return drawerRow(staffPicks, "Staff picks").isSelected(); });
        assertFalse(drawerRow(staffPicks, "Home").isSelected());
        assertEquals(HomeOnlyActivity.class.getName(),
                clickAndGetStarted(drawerRow(staffPicks, "Home")).getComponent().getClassName());
    }

    @Test
    public void feedListsTheMixesOfFollowedUsers() throws Exception {
        HomeOnlyActivity home = openHome("mira", "sunrise42");
        // Clears earlier starts, so the next one read is the feed's.
        while (Shadows.shadowOf(app()).getNextStartedActivity() != null) { }
        // bucketToOpen 0 must both mark Feed in the drawer and start the feed's list.
        homeScreen.newIntent(new Intent(app(), HomeOnlyActivity.class).putExtra("com.dorbevan.bucketToOpen", 0));
        idle();
        assertTrue(drawerRow(home, "Feed").isSelected());
        Intent feed = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("social_feed:1", feed.getStringExtra("com.dorbevan.EXTRA_MIX_SET_SMART_ID"));

        launch(MixListActivity.class, feed);
        // The set existing in the controller means its first page has arrived.
        waitFor(() -> app().getMixSetsController().getMixSetById("social_feed:1") != null);
        // Each mix was published or liked by someone mira follows.
        List<?> mixes = app().getMixSetsController().getMixSetById("social_feed:1").getMixes();
        assertFalse(mixes.isEmpty());
        synchronized (server.store()) {
            for (Object o : mixes) {
                com.dorbevan.commons.model.Mix m = (com.dorbevan.commons.model.Mix) o;
                boolean fromFollowed = false;
                // A mix passes if its user is one mira follows or a followed user liked it; |=
                // keeps any match across the loop.
                for (int followed : server.store().follows.of(1)) {
                    fromFollowed |= m.user.id == followed || server.store().likes.has(followed, m.id);
                }
                assertTrue(m.name, fromFollowed);
            }
        }
    }

    @Test
    @Config(shadows = {LocalMediaSession.Session.class, LocalMediaSession.Controller.class, LocalMediaSession.Transport.class})
    public void sleepTimerFromTheDrawerStopsPlaybackAtItsTimeOrAtTheEndOfTheMix() throws Exception {
        // Five-second media lets the end-of-mix case arrive quickly.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        HomeOnlyActivity home = openHome("tomasz", "modular77");
        PlaybackUIController ui = app().getPlaybackUIController();
        MediaControllerCompat controller = ui.getMediaController();
        // Plays the first card of tomasz's feed straight through the UI controller.
        ui.playMix(app().getHomeController().getHomeFeed().cards.get(0).content.mix);
        runUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        drawerRow(home, "Sleep timer").performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        row(dialog.getRecyclerView(), 2).performClick(); // "15 minutes"
        org.robolectric.shadows.ShadowAlarmManager alarms = Shadows.shadowOf(
                (android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fall 15 minutes from now, within a minute's slack.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 15 * 60000) < 60000);
        // The label counts down, and 14 or 15 minutes covers the time already run.
        runUntil(() -> label(drawerRow(home, "Sleep timer")).matches("Sleep timer \\(1[45]m\\)"));

        // The alarm goes off: its intent reaches MusicService, which fades out and pauses.
        while (Shadows.shadowOf(app()).getNextStartedService() != null) { }
        // Earlier started services were drained, so the service read after firing is the alarm's;
        // it is handed to a MusicService built here, since Robolectric only records started
        // services.
        alarms.fireAlarm(alarm);
        Intent wake = Shadows.shadowOf(app()).getNextStartedService();
        org.robolectric.Robolectric.buildService(com.dorbevan.controllers.music.MusicService.class, wake)
                .create().startCommand(0, 1);
        runUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        // Once playback is paused the label loses its suffix.
        runUntil(() -> label(drawerRow(home, "Sleep timer")).equals("Sleep timer"));

        // "End of mix": the mix goes on to its end and playback stops as the next one starts.
        controller.getTransportControls().play();
        runUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // Row 1 of the timer dialog is End of mix; playing is the mix it applies to.
        int playing = ui.getCurrentMix().id;
        drawerRow(home, "Sleep timer").performClick();
        idle();
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1).performClick();
        assertEquals("Sleep timer (End of mix)", label(drawerRow(home, "Sleep timer")));
        // The current mix must end and the next begin, then playback pauses on that next mix and
        // the label is cleared.
        runUntil(() -> ui.getCurrentMix().id != playing);
        int next = ui.getCurrentMix().id;
        runUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(next, ui.getCurrentMix().id);
        assertEquals("Sleep timer", label(drawerRow(home, "Sleep timer")));
    }

    @Test
    public void sleepTimerSwitchedToTheEndOfTheMixDropsItsAlarm() throws Exception {
        HomeOnlyActivity home = openHome("tomasz", "modular77");
        drawerRow(home, "Sleep timer").performClick();
        idle();
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 2).performClick(); // "15 minutes"
        drawerRow(home, "Sleep timer").performClick();
        idle();
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1).performClick(); // "End of mix"
        // Choosing End of mix after 15 minutes must leave no alarm scheduled.
        assertNull(Shadows.shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE))
                .peekNextScheduledAlarm());
    }

    @Test
    public void tipsShowOnceOnOpeningHomeAndOnLikingAMix() throws Exception {
        openHome("tomasz", "modular77");
        // tomasz has a listening history, which his home shows
        assertEquals("Listening history", dismissTip());
        // A full pause, stop, restart and resume of home must not show the tip again.
        homeScreen.pause().stop().restart().resume();
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Opens a mix page through MixPageTest's helpers and takes its like button.
        MixSetActivity mixPage = MixPageTest.openMixPage("tags:rock:recent", 0);
        TextView like = MixPageTest.button(MixPageTest.page(mixPage, mixPage.getCurrentMixId()), MixPageTest.LIKE);
        like.performClick();
        idle();
        // The first like shows the liked-mixes tip; unliking and liking again shows none.
        assertEquals("Liked mixes", dismissTip());
        like.performClick(); // unliked
        like.performClick(); // liked again
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The title of the tip on screen, which the user then dismisses. */
    private static String dismissTip() {
        // Clicks the positive button, idles so the dismissal runs, then resets ShadowDialog so
        // getLatestDialog returns null until another dialog appears.
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        String title = tip.getTitleView().getText().toString();
        tip.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        idle();
        ShadowDialog.reset();
        return title;
    }

    @Test
    public void adSlotsAndInterstitialOnlyForUsersNotSubscribed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Ads are on in the store, and kwame is expected to get them.
        synchronized (server.store()) { server.store().settings.addProperty("enable_ads", true); }
        HomeOnlyActivity home = openHome("kwame", "brassband8");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        CardRecyclerAdapter adapter = (CardRecyclerAdapter) list.getAdapter();
        // The header count comes from the adapter, so card positions start after it.
        int headers = adapter.getHeaderViewCount();
        // Every fourth row is an ad slot; all the cards still show around them.
        assertNotNull(row(list, headers + 3).findViewById(R.id.no_ad_text));
        assertEquals(adapter.getData().get(3).content.mix.name, cardName(list, headers + 4));

        // Playing from the feed opens the mix page, which halts playback for an interstitial, finds
        // none and resumes.
        PlaybackUIController ui = app().getPlaybackUIController();
        // Records every playback state, so the pause and the later resume can be checked in order.
        final List<Integer> states = new ArrayList<>();
        ui.addUpdateInterface(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
        Intent mixPage = clickAndGetStarted(row(list, headers).findViewById(R.id.list_item_play_button));
        runUntil(() -> states.contains(PlaybackStateCompat.STATE_PLAYING));
        launch(com.dorbevan.ui.activities.MixSetActivity.class, mixPage);
        // The mix page must pause playback, leave it playing last, and have no ad load pending.
        runUntil(() -> states.contains(PlaybackStateCompat.STATE_PAUSED));
        runUntil(() -> states.get(states.size() - 1) == PlaybackStateCompat.STATE_PLAYING);
        assertFalse(ui.playbackIsWaitingForAdLoad());

        // A mix list has its ad slots too: the fourth row.
        MixListActivity all = launch(MixListActivity.class,
                com.dorbevan.ui.activities.DorbevanIntentFactory.mixListIntent(app(), "all", 0, "")).get();
        // Waits until the "all" list has more than 4 items, so its fourth data row exists; idle
        // inside lets the pages bind.
        waitFor(() -> { idle(); return listOf(all.getWindow().getDecorView()).getAdapter().getCount() > 4; });
        android.widget.ListView mixes = listOf(all.getWindow().getDecorView());
        // Adding getHeaderViewsCount lines the index up with the adapter the ListView returns,
        // which counts header rows.
        int ad = mixes.getHeaderViewsCount() + 3;
        assertTrue(((com.dorbevan.controllers.ads.MixAd) mixes.getAdapter().getItem(ad)).isAd);
        View slot = mixes.getAdapter().getView(ad, null, mixes);
        idle();
        // After idle, the slot's view switcher must show its second child.
        assertEquals(1, ((android.widget.ViewSwitcher) slot.findViewById(R.id.mix_list_item_view_switcher)).getDisplayedChild());
    }

    /**
     * Depth-first search for the first ListView in the view tree, or null when there is none.
     */
    private static android.widget.ListView listOf(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void subscribedUserGetsNoAdSlots() throws Exception {
        synchronized (server.store()) { server.store().settings.addProperty("enable_ads", true); }
        HomeOnlyActivity home = openHome("mira", "sunrise42");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        // The last 8 positions are the cards, and none of them may hold an ad slot.
        int headers = list.getAdapter().getItemCount() - 8;
        for (int i = 0; i < 8; i++) {
            assertNull(row(list, headers + i).findViewById(R.id.no_ad_text));
        }
        // A subscribed user must get no interstitial either.
        assertFalse(app().getAdsController().canShowInterstitial());
    }

    @Test
    public void leavingHomeRightAfterOnboardingDropsItsPendingRefresh() throws Exception {
        logIn("mira", "sunrise42");
        app().setNetworkErrorDialogHelper(new NetworkErrorDialogHelper()); // the launcher's part
        // true in homeIntent stands for the arrival from onboarding.
        ActivityController<HomeOnlyActivity> c = Robolectric.buildActivity(HomeOnlyActivity.class,
                DorbevanIntentFactory.homeIntent(app(), true)).setup();
        // Closed before the refresh that follows onboarding (300 ms after resume) has run.
        c.pause().stop().destroy();
        // One second of looper time after destroy passes the refresh's 300 ms; the test passes
        // when nothing fails then.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
