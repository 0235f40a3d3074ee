/*
 * Drives the app's playback controller against the test server, whose store is locked for every
 * read or change it shares with the server's threads. Before each test, the store's plays, track
 * errors and reports are cleared and its skip limit is set to three. Each track's stream is made
 * known to the MediaPlayer shadow, a user logs in and the rock mix set is loaded. Tests start a
 * mix, move playback time with play, which runs the main looper, and use waitFor for work that
 * finishes on other threads. They then check the media controller, the screen and the server's
 * record of the play.
 */
package com.dorbevan.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import replacement.Model;
import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Playing a mix from its page with the mini player, and the rules playback rests on: the next
 * track, the report of a track played, the server's refusal of a skip, the end of a mix, a track
 * error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalMediaSession.Session.class, LocalMediaSession.Controller.class, LocalMediaSession.Transport.class})
public class PlaybackTest extends AppTestSupport {

    // Set in setup: the rock set's mixes in server order, the app's playback controller, and its
    // media controller, which the configured shadows connect to the session.
    private List<Mix> rock;
    private PlaybackUIController ui;
    private MediaControllerCompat controller;

    /** Tells the MediaPlayer shadow about each track's stream (the server's WAV of its duration). */
    static void serveStreams() {
        synchronized (server.store()) {
            for (Model.Track t : server.store().tracks.values()) {
                // Durations are stored in seconds, but the shadow needs milliseconds with no
                // preparation delay, so a 200 second track plays for 200000 ms of looper time.
                ShadowMediaPlayer.addMediaInfo(stream(t.id), new ShadowMediaPlayer.MediaInfo(t.duration * 1000, 0));
            }
        }
    }

    static DataSource stream(int trackId) {
        // This must match the address the app gives the player, or the shadow will not recognise
        // the stream.
        return DataSource.toDataSource("http://" + server.host() + "/media/" + trackId + ".wav");
    }

    static List<Mix> mixSet(String smartId) throws Exception {
        final AtomicReference<MixSet> set = new AtomicReference<>();
        // The callback may come from another thread, so the result goes in an atomic holder and
        // the test waits until it is filled.
        app().getMixSetsController().requestSetById(smartId, true, set::set);
        waitFor(() -> set.get() != null);
        return set.get().mixes;
    }

    /** Lets the given time pass on the main looper, as the player plays. */
    static void play(long ms) {
        // idleFor runs everything due on the main looper within the span, so track completions and
        // other delayed work fall inside it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Model.PlayState playState(String login, int mixId) {
        synchronized (server.store()) {
            Store st = server.store();
            // The store keys play state by the user's id as text, so the login is first resolved
            // to that id.
            return st.playState(String.valueOf(st.userByLogin(login).id), mixId);
        }
    }

    @Before
    public void startFirstRockMix() throws Exception {
        synchronized (server.store()) {
            server.store().plays.clear();
            server.store().trackErrors.clear();
            server.store().reports.clear();
            // Each test starts with no plays, errors or reports and three allowed skips; tests
            // that need another limit set it after this.
            server.store().skipLimit = 3;
        }
        serveStreams();
        logIn("tomasz", "modular77");
        rock = mixSet("tags:rock");
        ui = app().getPlaybackUIController();
        controller = ui.getMediaController();
    }

    private void startPlaying() throws Exception {
        ui.playMix(rock.get(0));
        // Both must hold before a test reads the current track.
        waitFor(() -> isPlaying() && ui.getCurrentTrack() != null);
    }

    private boolean isPlaying() {
        return controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private int trackId(int mix, int index) {
        synchronized (server.store()) {
            return server.store().mix(mix).tracks.get(index).id;
        }
    }

    private long duration(int mix, int index) {
        synchronized (server.store()) {
            return server.store().mix(mix).tracks.get(index).duration * 1000L;
        }
    }

    private String trackName(int mix, int index) {
        synchronized (server.store()) {
            return server.store().mix(mix).tracks.get(index).name;
        }
    }

    private int reportsOf(int track) {
        synchronized (server.store()) {
            int n = 0;
            for (long[] report : server.store().reports) {
                // The second element of each report is the track id.
                n += report[1] == track ? 1 : 0;
            }
            return n;
        }
    }

    private int skipRequests() {
        synchronized (server.store()) {
            int n = 0;
            // Counts every skip request the server received, refused or not; the skip-race test
            // compares this count before and after its skip.
            for (String r : server.store().requests) n += r.contains("/skip") ? 1 : 0;
            return n;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title() {
        return controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    @Test
    public void trackEndPlaysTheNextTrackAndTheServerFollows() throws Exception {
        int mix = rock.get(0).id;
        startPlaying();
        // Two tracks in one go: the second ends before the app has heard which track follows it,
        // so it asks the server then.
        play(duration(mix, 0) + duration(mix, 1));
        // Two durations after track 0 starts, playback lands on the third track, index 2, and the
        // server's position must reach it too.
        waitFor(() -> ui.getCurrentTrack().id == trackId(mix, 2) && isPlaying());
        waitFor(() -> playState("tomasz", mix).pos == 2);
        assertEquals(ui.getCurrentTrack().name, title());
        // Tracks that end by themselves are not counted as skips.
        assertTrue(playState("tomasz", mix).skips.isEmpty());
    }

    @Test
    public void playButtonOfTheMixPagePlaysTheMixInTheMiniPlayer() throws Exception {
        synchronized (server.store()) {
            // With one skip allowed, the second press in this test is the one refused.
            server.store().skipLimit = 1;
        }
        Mix mix = rock.get(0);
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // The launcher starts the home screen itself; that activity is built from its intent and
        // sent to the background before the mix page opens on top.
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        Robolectric.buildActivity(HomeOnlyActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity())
                .setup().pause().stop();
        MixSetActivity page = launch(MixSetActivity.class,
                DorbevanIntentFactory.mixsetIntent(app(), "tags:rock", mix.id, "Rock")).get();
        waitFor(() -> page.findViewById(R.id.overlay_play_button) != null);
        page.findViewById(R.id.overlay_play_button).performClick();

        // Once the mix plays, the mini player shows the first track's name.
        waitFor(() -> isPlaying() && trackName(mix.id, 0).equals(text(page, R.id.player_track_name)));
        assertEquals(mix.name, text(page, R.id.player_mix_name));

        page.findViewById(R.id.player_play_pause_button).performClick();
        // Pausing must reach both the media session and the server's play state.
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED
                && playState("tomasz", mix.id).paused);
        page.findViewById(R.id.player_play_pause_button).performClick();
        waitFor(() -> isPlaying() && !playState("tomasz", mix.id).paused);

        page.findViewById(R.id.player_skip_button).performClick();
        // The server picks the position after a skip, and the mini player must show the track at
        // that position.
        waitFor(() -> playState("tomasz", mix.id).skips.size() == 1 && isPlaying()
                && trackName(mix.id, playState("tomasz", mix.id).pos).equals(text(page, R.id.player_track_name)));

        // That was the one skip the server allows here: the next is refused with its message.
        int current = ui.getCurrentTrack().id;
        page.findViewById(R.id.player_skip_button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No more skips"));
        assertEquals(current, ui.getCurrentTrack().id);
        assertEquals(1, playState("tomasz", mix.id).skips.size());
    }

    @Test
    public void aTrackIsReportedOnceAfterTheDelayTheServerGaveWithIt() throws Exception {
        int mix = rock.get(0).id;
        startPlaying();
        // The delay comes from the server with the track. For example, with 30000 ms nothing is
        // reported at 29000, one report exists after 30500, and 3000 ms more add none.
        int delay = ui.getCurrentTrack().getReportDelayMillis();
        play(delay - 1000);
        assertEquals(0, reportsOf(trackId(mix, 0)));
        play(1500);
        waitFor(() -> reportsOf(trackId(mix, 0)) == 1);
        play(3000);
        assertEquals(1, reportsOf(trackId(mix, 0)));
    }

    @Test
    public void skipRefusedByTheServerShowsItsMessageAndKeepsTheTrack() throws Exception {
        synchronized (server.store()) {
            server.store().skipLimit = 0;
        }
        int mix = rock.get(0).id;
        startPlaying();
        // With no skips left, the app offers no skip action.
        assertEquals(0, controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        // Calling the control anyway must end in an error state with the refusal message, not in a
        // skip.
        controller.getTransportControls().skipToNext();
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR);
        assertTrue(String.valueOf(controller.getPlaybackState().getErrorMessage()).startsWith("No more skips"));
        assertEquals(trackId(mix, 0), ui.getCurrentTrack().id);
        assertTrue(playState("tomasz", mix).skips.isEmpty());
    }

    @Test
    public void skipTheServerRefusesAfterTheAppMovedOnStillLetsTheNextTrackPlay() throws Exception {
        int mix = rock.get(0).id;
        startPlaying();
        // Non-zero actions show the app has been told it may skip before the limit drops.
        waitFor(() -> ui.getCurrentTrack().id == trackId(mix, 0) && controller.getPlaybackState().getActions() != 0);
        // The app was told skips are allowed; by the time it reports the skip the server refuses it.
        synchronized (server.store()) {
            server.store().skipLimit = 0;
        }
        int skips = skipRequests();
        controller.getTransportControls().skipToNext();
        // The app moves to the next track at once and sends exactly one skip request.
        waitFor(() -> ui.getCurrentTrack().id == trackId(mix, 1) && isPlaying() && skipRequests() == skips + 1);
        long answered = System.currentTimeMillis() + 500;
        // The server's refusal arrives in real time on other threads, so half a second of wall
        // clock passes before the looper is advanced.
        waitFor(() -> System.currentTimeMillis() > answered);
        play(duration(mix, 1));
        waitFor(() -> ui.getCurrentTrack().id == trackId(mix, 2) && isPlaying());
        // The refused skip leaves no skip recorded and does not stop the next track from playing.
        assertTrue(playState("tomasz", mix).skips.isEmpty());
    }

    @Test
    public void anotherAppTakingTheAudioFocusPausesTheMixAndLeavesTheFocusToIt() throws Exception {
        startPlaying();
        ShadowAudioManager audio = Shadows.shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest ours = audio.getLastAudioFocusRequest();
        // The loss is simulated by calling the app's own focus listener, as the system would when
        // another app takes focus.
        ours.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        // The same request still being the last shows the app did not ask for focus again.
        assertSame(ours, audio.getLastAudioFocusRequest());
    }

    @Test
    public void mixEndPlaysTheNextMixFromTheServer() throws Exception {
        Mix first = rock.get(0);
        startPlaying();
        int tracks;
        synchronized (server.store()) {
            tracks = server.store().mix(first.id).tracks.size();
        }
        for (int i = 0; i < tracks; i++) {
            final int index = i;
            // Each pass waits until the track at this index plays, then lets its full length pass;
            // once the app has moved to another mix, the wait ends at once.
            waitFor(() -> ui.getCurrentMix().id != first.id
                    || ui.getCurrentTrack() != null && ui.getCurrentTrack().id == trackId(first.id, index) && isPlaying());
            play(ui.getCurrentTrack().duration * 1000L);
        }
        waitFor(() -> ui.getCurrentMix().id != first.id && isPlaying());
        // The next mix comes second in the same set, and it starts at its first track.
        assertEquals(rock.get(1).id, ui.getCurrentMix().id);
        // The mini player opens the page of the playing mix from its set.
        assertNotNull(ui.getCurrentMix().smartSetId);
        // The server marks the finished mix as played to its end.
        assertTrue(playState("tomasz", first.id).atEnd);
        assertEquals(trackId(rock.get(1).id, 0), ui.getCurrentTrack().id);
    }

    @Test
    public void trackErrorIsReportedAndTheNextTrackPlays() throws Exception {
        int mix = rock.get(0).id;
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(20000, 0);
        // Twenty seconds long with an error scheduled one second in; it is registered after setup,
        // so it replaces the normal info for the first track.
        broken.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(stream(trackId(mix, 0)), broken);
        startPlaying();
        // One second of play reaches the scheduled error.
        play(1000);
        waitFor(() -> ui.getCurrentTrack().id == trackId(mix, 1) && isPlaying());
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().trackErrors.size() == 1;
            }
        });
        synchronized (server.store()) {
            // The second element of the recorded error is the failed track's id.
            assertEquals(trackId(mix, 0), server.store().trackErrors.get(0)[1]);
        }
        assertEquals(app().getString(R.string.error_playing_track), ShadowToast.getTextOfLatestToast());
        // An error moves playback to the next track without ending the mix on the server.
        assertFalse(playState("tomasz", mix).atEnd);
    }
}
