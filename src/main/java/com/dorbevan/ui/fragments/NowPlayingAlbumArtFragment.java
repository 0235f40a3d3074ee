/*
 * Keeps a compact player view in step with the playback service. If a current player exists,
 * onResume copies the duration, progress, track and cover from the app's shared data and audio
 * controller; after that, service broadcasts update the view until onPause unregisters the
 * receiver. Play and next-mix taps start the service when its static started flag is false, then
 * send it an action intent, while skip taps go to a shared SkipTrackClickListener. The
 * NO_MORE_SKIPS and FORBIDDEN_TO_PLAY_MIX events switch the skip button to next-mix mode. It
 * switches back when a runnable posted 15 s later runs or when NEW_MIX_LOAD_START arrives.
 */
package com.dorbevan.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.Track;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.ui.activities.base.BaseActivity;
import com.dorbevan.ui.listeners.SkipTrackClickListener;
import com.dorbevan.util.Logger;

/**
 * Mini player that shows the current track's name, artist, cover and progress, with play and skip
 * controls. Its state follows DorbevanService broadcasts, which it only receives between onResume
 * and onPause.
 */
public class NowPlayingAlbumArtFragment extends Fragment {

    private TextView trackName;
    private TextView trackArtist;

    private ImageView albumArt;

    private ProgressBar progressBar;
    private ProgressBar trackLoading;

    private ImageButton playButton;
    private ImageButton skipButton;

    /**
     * Created on the first NO_MORE_SKIPS or FORBIDDEN_TO_PLAY_MIX event and null until then, which
     * is why stopHandlerCallbacks checks it.
     */
    private Handler skipButtonHandler;
    /**
     * One instance is kept so that removeCallbacks can cancel the reset posted earlier.
     */
    private SkipTrackRunnable skipTrackRunnable;

    private ServiceReceiver mServiceReceiver;

    /**
     * These two listeners take turns on skipButton: the skip listener is the default, and the
     * next-mix listener replaces it while skipping is refused.
     */
    private SkipTrackClickListener onSkipTrackClickListener;
    private NextMixClickListener onNextMixClickListener;

    /**
     * The image loader is taken from the host activity rather than created here.
     */
    private AQuery aq;

    public NowPlayingAlbumArtFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("NOW PLAYING ALBUM ART FRAGMENT");

        skipTrackRunnable = new SkipTrackRunnable();
        onSkipTrackClickListener = new SkipTrackClickListener(getActivity().getApplicationContext());
        onNextMixClickListener = new NextMixClickListener();

        mServiceReceiver = new ServiceReceiver();

        // The host activity must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        aq = ((BaseActivity) getActivity()).aq;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_view_now_playing_album_art, container, false);
    }

    private void startService() {
        // Explicit intent to DorbevanService with the START_SERVICE action, sent before the actual
        // command whenever the service's started flag is false.
        Intent i = new Intent(getActivity(), DorbevanService.class);
        i.setAction("com.dorbevan.service.DorbevanService.action.START_SERVICE");
        getActivity().startService(i);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View player = view.findViewById(R.id.now_playing_fragment_container);
        View details = view.findViewById(R.id.now_playing_details);
        trackName = (TextView) view.findViewById(R.id.now_playing_track_name);
        trackArtist = (TextView) view.findViewById(R.id.now_playing_artist);

        albumArt = (ImageView) view.findViewById(R.id.now_playing_album_art);

        progressBar = (ProgressBar) view.findViewById(R.id.now_playing_progress_bar);
        trackLoading = (ProgressBar) view.findViewById(R.id.now_playing_track_loading_spinner);

        playButton = (ImageButton) view.findViewById(R.id.now_playing_play_pause_button);
        skipButton = (ImageButton) view.findViewById(R.id.now_playing_skip_button);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is started first if needed, then the toggle is sent; the icon does
                // not change on the tap itself, only when AUDIO_PLAY or AUDIO_PAUSE comes back.
                if (!DorbevanService.started) {
                    startService();
                }

                Intent i = new Intent(getActivity().getApplicationContext(), DorbevanService.class);
                i.setAction("com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY");
                getActivity().startService(i);
            }
        });

        // resetSkipButton reattaches this same listener object after next-mix mode ends.
        skipButton.setOnClickListener(onSkipTrackClickListener);

        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MixActivity with the current mix read from the shared app data at tap
                // time.
                Intent mixIntent = new Intent(getActivity().getApplicationContext(), MixActivity.class);
                mixIntent.putExtra("EXTRA_MIX", DorbevanApp.getInstance().getAppData().currentMix);
                startActivity(mixIntent);
            }

        });

        // The layout may not contain the details view, so it is checked for null before its
        // listener is cleared.
        if (details != null)
            details.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Register track information broadcast receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the register call takes an export flag, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app. onReceive runs on the Handler created here on
            // the main thread.
            getActivity().registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
        }

        // Update play button state
        updatePlayPauseButton();

        if (DorbevanApp.getInstance().getAppData().currentPlayer != null) {
            // The max is set before the progress because ProgressBar clamps progress to its
            // current max. With an old max of 100 and a progress of 150, setting the progress
            // first would leave it at 100.
            setTrackDurationBar(((DorbevanApp) getActivity().getApplication()).getAudioController().getCurrentTrackDuration());
            updateTrackProgressBar(((DorbevanApp) getActivity().getApplication()).getAudioController().getCurrentTrackProgress());
            setTrackInfo(DorbevanApp.getInstance().getAppData().currentPlayer.track);

            // Because a player exists, the spinner is hidden and both buttons are enabled,
            // whatever state the missed broadcasts left them in.
            hideTrackLoading();
            enablePlaybackButtons();

            updateAlbumArt();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that case is ignored.
        try {
            getActivity().unregisterReceiver(mServiceReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private void setTrackInfo(Track track) {
        // A null track, for example from a TRACK_INFO_LOADED broadcast without EXTRA_TRACK, leaves
        // the old text in place.
        if (track != null) {
            trackName.setText(track.name);
            trackArtist.setText(track.performer);
        }
    }

    private void updateAlbumArt() {
        // Loads the current mix's sq250 cover into albumArt with memory and file caching, the
        // default mix drawable as fallback and a fade-in for network loads. Nothing happens when
        // the mix, its cover URLs or the loader is null.
        try {
            if (DorbevanApp.getInstance().getAppData().currentMix != null && DorbevanApp.getInstance().getAppData().currentMix.cover_urls != null && aq != null)
                aq.id(albumArt).image(DorbevanApp.getInstance().getAppData().currentMix.cover_urls.sq250, true, true, 0,
                        R.drawable.default_mix_max200,null, AQuery.FADE_IN_NETWORK);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void updatePlayPauseButton() {
        try {
            // Reads the playing state from the audio controller. Any failure along the way, such
            // as a missing activity or controller, is printed and leaves the icon unchanged.
            updatePlayPauseButton(((DorbevanApp) getActivity().getApplication()).getAudioController().isAudioPlaying());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePlayPauseButton(boolean isAudioPlaying) {
        // Shows pause while audio plays and play otherwise, so the icon shows the action a tap
        // will request.
        if (isAudioPlaying) {
            playButton.setImageResource(R.drawable.pause_button_miniplayer);
        } else {
            playButton.setImageResource(R.drawable.play_button_miniplayer);
        }
    }

    private void updateTrackProgressBar(int progress) {
        progressBar.setProgress(progress);
    }

    private void setTrackDurationBar(int trackDuration) {
        progressBar.setMax(trackDuration);
    }

    private void enablePlaybackButtons() {
        enablePlay();
        enableSkip();
    }

    private void disablePlaybackButtons() {
        disablePlay();
        disableSkip();
    }

    private void disableSkip() {
        skipButton.setEnabled(false);
    }

    private void enableSkip() {
        skipButton.setEnabled(true);
    }

    private void disablePlay() {
        playButton.setEnabled(false);
    }

    private void enablePlay() {
        playButton.setEnabled(true);
    }

    private void showTrackLoading() {
        trackLoading.setVisibility(View.VISIBLE);
    }

    private void hideTrackLoading() {
        trackLoading.setVisibility(View.GONE);
    }

    /**
     * Leaves next-mix mode by restoring the skip icon and the shared skip listener.
     */
    private void resetSkipButton() {
        skipButton.setImageResource(R.drawable.skip_button_miniplayer);
        skipButton.setOnClickListener(onSkipTrackClickListener);
    }

    private void stopHandlerCallbacks() {
        // Cancels a pending reset, and does nothing before the handler exists.
        if (skipButtonHandler != null && skipTrackRunnable != null) {
            skipButtonHandler.removeCallbacks(skipTrackRunnable);
        }
    }

    /**
     * Runs 15 s after next-mix mode begins to return the button to skip mode, with runOnUiThread
     * making sure the view change happens on the UI thread. If the fragment is detached,
     * getActivity() returns null, and the resulting exception is caught and printed.
     */
    private class SkipTrackRunnable implements Runnable {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetSkipButton();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attached only while the skip button is in next-mix mode; it starts the service if needed,
     * then asks it for the next mix.
     */
    private class NextMixClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Start service if not already
            if (!DorbevanService.started) {
                startService();
            }

            Intent i = new Intent(getActivity().getApplicationContext(), DorbevanService.class);
            i.setAction("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
            getActivity().startService(i);
        }
    }

    private final class ServiceReceiver extends BroadcastReceiver {

        /**
         * Passed to registerReceiver in onResume; lists the 15 service events, each of which has a
         * branch in onReceive.
         */
        public IntentFilter intentFilter = new IntentFilter();

        public ServiceReceiver() {

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_PLAY");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_PAUSE");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_STOP");

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_NOT_READY_YET");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED");

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOAD_START");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE");

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NO_MORE_SKIPS");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.FORBIDDEN_TO_PLAY_MIX");

            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.ERROR");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch maps one action to view updates. Missing int extras default to 0, so a
            // progress event without a value resets the bar.
            if ("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS".equals(intent.getAction())) {
                updateTrackProgressBar(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_PLAY".equals(intent.getAction())) {
                updatePlayPauseButton(true);
            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_PAUSE".equals(intent.getAction())) {
                updatePlayPauseButton(false);
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE".equals(intent.getAction())) {
                updateTrackProgressBar(0);
                updatePlayPauseButton(false);
            } else if ("com.dorbevan.service.DorbevanService.event.AUDIO_STOP".equals(intent.getAction())) {
                updateTrackProgressBar(0);
                updatePlayPauseButton(false);
            }
            else if ("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START".equals(intent.getAction())) {
                // Loading sequence: INFO_LOAD_START disables both buttons and shows the spinner,
                // INFO_LOADED re-enables skip only, NOT_READY_YET re-enables play, and
                // AUDIO_LOADED sets the duration, hides the spinner and enables both.
                disablePlaybackButtons();
                showTrackLoading();
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction())) {
                setTrackInfo((Track) intent.getSerializableExtra("EXTRA_TRACK"));
                enableSkip();
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_NOT_READY_YET".equals(intent.getAction())) {
                enablePlay();
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOAD_START".equals(intent.getAction())) {
                disablePlaybackButtons();
                showTrackLoading();
            } else if ("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED".equals(intent.getAction())) {
                setTrackDurationBar(intent.getIntExtra("EXTRA_TRACK_DURATION", 0));
                hideTrackLoading();
                enablePlaybackButtons();
            } else if ("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START".equals(intent.getAction())) {
                // A new mix cancels any pending reset and restores skip mode at once, so the
                // next-mix button of the previous mix does not carry over.
                stopHandlerCallbacks();
                disablePlaybackButtons();
                resetSkipButton();
                showTrackLoading();
            } else if ("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction())) {
                // Only the cover is refreshed here; the track text and duration come from the
                // track events.
                updateAlbumArt();
            } else if ("com.dorbevan.service.DorbevanService.event.FORBIDDEN_TO_PLAY_MIX".equals(intent.getAction())) {
                String errormsg = intent.getStringExtra("EXTRA_ERROR_MESSAGE");

                // Fall back to the default message when none is given
                if (errormsg == null || errormsg.length() <= 0)
                    errormsg = getString(R.string.forbidden_to_play_mix);

                // Unlike the NO_MORE_SKIPS toast, this one can carry a message from the service
                // and is shown at the default position.
                final Toast toastMessage = Toast.makeText(getActivity(), errormsg, Toast.LENGTH_LONG);

                // Set Next Mix callback
                skipButton.setImageResource(R.drawable.next_mix_button_miniplayer);
                skipButton.setOnClickListener(onNextMixClickListener);

                toastMessage.show();

                // Setup runnable to reset button to skip mode
                if (skipButtonHandler == null)
                    skipButtonHandler = new Handler();
                // After 15000 ms (15 s) the button returns to skip mode, unless NEW_MIX_LOAD_START
                // cancels the reset first. One Handler is reused for every such event.
                skipButtonHandler.postDelayed(skipTrackRunnable, 15000);

            } else if ("com.dorbevan.service.DorbevanService.event.NO_MORE_SKIPS".equals(intent.getAction())) {
                // A fixed message is used here, and the toast is centred on screen.
                final Toast toastMessage = Toast.makeText(getActivity(), R.string.skip_not_allowed_message, Toast.LENGTH_LONG);

                // Set Next Mix callback
                skipButton.setImageResource(R.drawable.next_mix_button_miniplayer);
                skipButton.setOnClickListener(onNextMixClickListener);

                // Display toast message in the middle of the screen
                toastMessage.setGravity(Gravity.CENTER, 0, 0);
                toastMessage.show();

                // Setup runnable to reset button to skip mode
                if (skipButtonHandler == null)
                    skipButtonHandler = new Handler();
                // The same 15 s reset to skip mode as for FORBIDDEN_TO_PLAY_MIX.
                skipButtonHandler.postDelayed(skipTrackRunnable, 15000);

            } else if ("com.dorbevan.service.DorbevanService.event.ERROR".equals(intent.getAction())) {
                // After an error the controls become usable again and the spinner is hidden, so
                // the view is not stuck in a loading state.
                enablePlaybackButtons();
                hideTrackLoading();
            }

        }
    }

}
