/*
 * Robolectric tests that drive playback from outside the player screen: the media notification's
 * actions, media-button key events, the noisy-audio broadcast, a home-screen widget and the cast
 * route chooser. Each outcome is checked through the session's MediaControllerCompat playback
 * state and through the fake server's store. Setup logs in and serves streams before every test.
 * startPlaying must run before any helper that reads the playback state, the notification or the
 * service, because those are only filled once MusicService runs. Every read or write of the server
 * store holds the store's lock.
 */
package com.dorbevan.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.controllers.music.MusicService;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.controllers.music.RemoteControlIntentReceiver;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.widget.DorbevanAppWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Playback controlled from outside the player: the media notification, media buttons, the widget, casting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalMediaSession.Session.class, LocalMediaSession.Controller.class, LocalMediaSession.Transport.class,
        LocalAppWidgets.class})
public class RemoteControlTest extends AppTestSupport {

    // Mixes the server returns for the rock tag; startPlaying always plays the first.
    private List<Mix> rock;
    private PlaybackUIController ui;
    private MediaControllerCompat controller;
    // Set only by startPlaying and null before it, so a test that destroys the service must have
    // started playback first.
    private ServiceController<MusicService> service;

    @Before
    public void logInAndServeStreams() throws Exception {
        // The tests hold the store's lock on every access, so the server never sees a half-made
        // change.
        synchronized (server.store()) {
            // Each test starts with no recorded plays; a skip limit of 3 leaves room for the one
            // skip the media-button test makes.
            server.store().plays.clear();
            server.store().skipLimit = 3;
        }
        PlaybackTest.serveStreams();
        logIn("tomasz", "modular77");
        rock = PlaybackTest.mixSet("tags:rock");
        ui = app().getPlaybackUIController();
        // Fetched once and reused, so state() always reads this one controller.
        controller = ui.getMediaController();
    }

    /** Plays the first rock mix; the service starts as the app starts it. */
    private void startPlaying() throws Exception {
        ui.playMix(rock.get(0));
        // Robolectric only records the service start the app asks for. Building MusicService from
        // that same intent and running create and startCommand (flags 0, start id 1) makes it run
        // as Android would.
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        // Both conditions are needed, since later steps read the current track right away.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && ui.getCurrentTrack() != null);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    /** The player's notification as the notification manager shows it now. */
    private Notification notification() {
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last notification in the shadow's list is taken as the current one; null when none
        // is shown.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The notification's button with this title, or null while it shows none. */
    private Notification.Action button(String title) {
        Notification shown = notification();
        if (shown != null && shown.actions != null) {
            for (Notification.Action a : shown.actions) {
                // An action title is a CharSequence, so it is turned into a String before being
                // compared with the localized button label. The first match wins.
                if (title.equals(String.valueOf(a.title))) {
                    return a;
                }
            }
        }
        return null;
    }

    private void press(String title) throws Exception {
        Notification.Action shown = button(title);
        if (shown == null) {
            // Fails with the missing label named, instead of a NullPointerException further on.
            throw new AssertionError("the notification shows no " + title + " button");
        }
        press(shown.actionIntent);
    }

    /** A headset or media key: Android hands it to the session's media button receiver. */
    private void mediaButton(int keyCode) {
        // Calls the receiver directly with the app context and sends only a key-down event, no
        // key-up.
        new RemoteControlIntentReceiver().onReceive(app(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    /**
     * Fires a button's PendingIntent as Android does. Robolectric also hands an explicit broadcast
     * to every receiver whose filter matches; Android gives it to the named receiver only.
     */
    private void press(PendingIntent button) throws Exception {
        // Recovers the Intent wrapped in the PendingIntent so its target component can be read.
        Intent intent = Shadows.shadowOf(button).getSavedIntent();
        // For an explicit broadcast, the named receiver class is made by reflection (it needs a
        // public no-argument constructor) and given the intent directly, so no other receiver sees
        // it. Any other PendingIntent is simply sent.
        if (button.isBroadcast() && intent.getComponent() != null) {
            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance())
                    .onReceive(app(), intent);
        } else {
            button.send();
        }
    }

    private int tomasz() {
        synchronized (server.store()) {
            // The user's server id, which the favourites check needs.
            return server.store().userByLogin("tomasz").id;
        }
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsDoWhatTheySay() throws Exception {
        synchronized (server.store()) {
            // With one skip allowed, the second skip press below must be refused.
            server.store().skipLimit = 1;
        }
        startPlaying();
        final int mix = rock.get(0).id;
        // A Pause button means the notification already reflects the playing state.
        waitFor(() -> button(app().getString(R.string.pause)) != null);
        assertEquals(ui.getCurrentTrack().name, String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE)));

        press(app().getString(R.string.pause));
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        // The pause must reach both the local session and the server's record of the play.
        waitFor(() -> PlaybackTest.playState("tomasz", mix).paused);
        press(app().getString(R.string.play));
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && !PlaybackTest.playState("tomasz", mix).paused);

        // Kept so the wait below can tell that the skip moved to another track.
        final int first = ui.getCurrentTrack().id;
        press(app().getString(R.string.skip));
        waitFor(() -> PlaybackTest.playState("tomasz", mix).skips.size() == 1 && ui.getCurrentTrack().id != first);

        // The server allowed that one skip only: the next is refused with its message.
        press(app().getString(R.string.skip));
        // The refused skip shows as STATE_ERROR, and the error message starts with the server's
        // text.
        waitFor(() -> state() == PlaybackStateCompat.STATE_ERROR);
        assertTrue(String.valueOf(controller.getPlaybackState().getErrorMessage()).startsWith("No more skips"));

        // Read after the refused skip, so this is the track that should become a favourite.
        final int track = ui.getCurrentTrack().id;
        press(app().getString(R.string.fav_track));
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().favorites.has(tomasz(), track);
            }
        });

        // With no skip left, the skip button has given way to the next mix.
        waitFor(() -> button(app().getString(R.string.next_mix)) != null);
        press(app().getString(R.string.next_mix));
        // The next-mix action has to change the mix id and leave playback playing.
        waitFor(() -> ui.getCurrentMix().id != mix && state() == PlaybackStateCompat.STATE_PLAYING);

        // deleteIntent is what swiping the notification away fires; the service must then stop
        // itself.
        press(notification().deleteIntent);
        waitFor(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());
        // Destroying the service runs its teardown, after which the UI no longer offers playback
        // controls.
        service.destroy();
        assertFalse(ui.shouldShowControls());
    }

    @Test
    public void headsetAndMediaButtonsControlPlayback() throws Exception {
        startPlaying();
        final int mix = rock.get(0).id;
        // PLAY_PAUSE toggles from playing to paused; PLAY then resumes.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        // NEXT is recorded on the server as a skip, allowed here under the default limit of 3.
        waitFor(() -> PlaybackTest.playState("tomasz", mix).skips.size() == 1);

        // Unplugging the headset makes the audio noisy: the service pauses.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // sendBroadcast reaches receivers registered at run time, so this wait needs the service
        // to have registered one for noisy audio.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        waitFor(() -> PlaybackTest.playState("tomasz", mix).paused);
    }

    @Test
    public void widgetShowsWhatPlaysAndItsButtonsWork() throws Exception {
        // The shadow keeps the inflated view of each widget it creates.
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app()));
        // The widget begins on the inactive layout, which has a launch-app button.
        int id = widgets.createWidget(DorbevanAppWidgetProvider.class, R.layout.widget_inactive);
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_launch_app_button));

        startPlaying();
        final String track = ui.getCurrentTrack().name;
        // Waits for the provider to swap in a layout with a track-name view that shows the playing
        // track.
        waitFor(() -> widgets.getViewFor(id).findViewById(R.id.widget_trackname) != null
                && track.equals(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_trackname)).getText().toString()));

        View playPause = widgets.getViewFor(id).findViewById(R.id.widget_play_pause_button);
        // performClick returns true only if a click listener handled the click.
        assertTrue(playPause.performClick());
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);

        // The player stops: the widget is inactive again.
        service.destroy();
        // Checked right after destroy with no wait, so the widget must go back to the inactive
        // layout during the service's teardown.
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_launch_app_button));
    }

    @Test
    public void castMenuOffersTheStandInRouteAndPlaybackGoesOnHere() throws Exception {
        startPlaying();
        final int track = ui.getCurrentTrack().id;
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // The launcher starts another activity; openNextStarted opens the screen it asked for.
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        Activity home = openNextStarted(launcher);
        Toolbar bar = (Toolbar) home.findViewById(R.id.app_toolbar);
        // The route menu item can be added after the menu first appears, hence the wait.
        waitFor(() -> bar.getMenu().findItem(R.id.media_route_menu_item) != null);
        View castButton = bar.getMenu().findItem(R.id.media_route_menu_item).getActionView();

        castButton.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's first entry must carry exactly this label.
        assertEquals("Stand-in audio route", String.valueOf(chooser.getListView().getAdapter().getItem(0)));
        Shadows.shadowOf(chooser).clickOnItem(0);
        MediaRouter router = MediaRouter.getInstance(app());
        // Picking the entry moves the router off its default route.
        waitFor(() -> !router.getSelectedRoute().isDefault());
        // The cast controller heard of the choice and keeps the route, to rejoin it later.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The selected route's id must be saved under "cast_route_id" in the default shared
        // preferences.
        waitFor(() -> router.getSelectedRoute().getId().equals(prefs.getString("cast_route_id", null)));

        // No cast device answers for it: the app leaves the Cast SDK alone and plays on here.
        PlaybackTest.play(1000);
        // Even with a non-default route selected, the app is not casting and the same track keeps
        // playing.
        assertFalse(app().getCastController().isCasting());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(track, ui.getCurrentTrack().id);

        // Disconnecting goes back to the phone, and playback still goes on.
        castButton.performClick();
        // A second click opens a new dialog for the connected route; waiting for one that differs
        // from the chooser avoids reading the old one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button disconnects: the default route is back and the saved route id is
        // removed.
        waitFor(() -> router.getSelectedRoute().isDefault() && !prefs.contains("cast_route_id"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }
}
