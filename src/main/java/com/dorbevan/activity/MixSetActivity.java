/*
 * Hosts a MixSetFragment built from the launching intent's extras and keeps a now-playing bar in
 * sync with DorbevanService. onCreate wires the header buttons and player views before adding the
 * fragment. onStart registers ServiceReceiver and, if a mix is active, shows the bar and seeds it
 * from the service's current duration, progress and track. onStop unregisters the receiver. While
 * it is registered, service broadcasts drive the progress bar's max and position and the track
 * labels through the same private update methods.
 */
package com.dorbevan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.fragment.MixSetFragment;
import com.dorbevan.model.Track;
import com.dorbevan.service.DorbevanService;

public class MixSetActivity extends BaseFragmentActivity {

    private ServiceReceiver mServiceReceiver;
    /**
     * Copied from the app-wide logged-in flag on each onStart.
     */
    private boolean mLoggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mix_set_solo_view);

        // Built here so its intentFilter already exists when onStart registers it.
        mServiceReceiver = new ServiceReceiver();

        // init UI elements
        initButtons();
        // Must run before onStart, which uses player, progressBar and the track labels through
        // showPlayer and the update methods.
        initPlayer();

        MixSetFragment f = new MixSetFragment();

        // The fragment receives the launching intent's extras unchanged as its arguments.
        f.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mix_set_fragment, f)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts sent inside the app reach it. The Handler is created on the main thread, so
        // onReceive runs there and can touch views directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases lack the overload that takes the export flag.
            registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
        }

        // remember a changed logged in state
        if (mLoggedIn != DorbevanApp.getAppData().loggedIn) {
            mLoggedIn = DorbevanApp.getAppData().loggedIn;
        }

        // Seeds the bar before any broadcast arrives so playback already underway is shown. The
        // max is set before the progress because ProgressBar clamps progress to its max: with an
        // old max of 100, a progress of 150 would show as 100.
        if (DorbevanApp.getAppData().activeMix) {
            showPlayer();
            if (DorbevanApp.getAppData().currentSet != null) {
                setTrackDurationBar(DorbevanService.getCurrentTrackDuration());
                updateTrackProgressBar(DorbevanService.getCurrentTrackProgress());
                updateTrackInfo(DorbevanApp.getAppData().currentSet.track);
            }
        }

        DorbevanApp.GAtracker.trackPageView("/android/mix-set");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with the registration in onStart, so the bar is updated only between start and
        // stop.
        unregisterReceiver(mServiceReceiver);
    }

    private View headerLogo;
    private ImageButton allMixesButton;

    private void initButtons() {
        // logo
        headerLogo = findViewById(R.id.logo_mix_set_page);
        headerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whatever activity lies beneath in the back stack.
                MixSetActivity.this.finish();
            }
        });

        // all mixes button
        allMixesButton = (ImageButton) findViewById(R.id.all_mixes_button);
        allMixesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainTabActivity.class);
                i.putExtra("EXTRA_TAB", "TAB_MAIN_ALL");
                startActivity(i);
            }
        });
    }

    private View player;
    private TextView trackName, trackArtist;
    private ProgressBar progressBar;

    private void initPlayer() {
        player = findViewById(R.id.now_playing_player);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mixIntent = new Intent(getApplicationContext(), MixActivity.class);
                // Opens the full player for the mix the app currently holds as current.
                mixIntent.putExtra("EXTRA_MIX", DorbevanApp.getAppData().currentMix);
                startActivity(mixIntent);
            }
        });

        trackName = (TextView) findViewById(R.id.player_track_name);
        trackArtist = (TextView) findViewById(R.id.player_track_artist);

        progressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
    }

    private void showPlayer() {
        player.setVisibility(View.VISIBLE);
    }

    private void updateTrackProgressBar(int progress) {
        progressBar.setProgress(progress);
    }

    private void setTrackDurationBar(int duration) {
        progressBar.setMax(duration);
    }

    private void updateTrackInfo(Track track) {
        // A null track leaves the previous labels in place.
        if (track != null) {
            trackName.setText(track.name);
            trackArtist.setText(track.performer);
        }
    }

    private final class ServiceReceiver extends BroadcastReceiver {

        public IntentFilter intentFilter;

        public ServiceReceiver() {
            intentFilter = new IntentFilter();
            intentFilter.addAction("DorbevanService.event.AUDIO_STOP");
            intentFilter.addAction("DorbevanService.event.TRACK_INFO_LOADED");
            intentFilter.addAction("DorbevanService.event.TRACK_AUDIO_LOADED");
            intentFilter.addAction("DorbevanService.event.TRACK_ONPROGRESS");
            intentFilter.addAction("DorbevanService.event.TRACK_COMPLETE");
            intentFilter.addAction("DorbevanService.event.NEW_MIX_LOADED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing int extras default to 0. Stop and complete both reset the position to 0 and
            // keep the current max and labels.
            if ("DorbevanService.event.TRACK_ONPROGRESS".equals(intent.getAction())) {
                int progress = intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0);
                updateTrackProgressBar(progress);
            } else if ("DorbevanService.event.AUDIO_STOP".equals(intent.getAction())) {
                updateTrackProgressBar(0);
            } else if ("DorbevanService.event.TRACK_COMPLETE".equals(intent.getAction())) {
                updateTrackProgressBar(0);
            } else if ("DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction())) {
                final Track track = (Track) intent.getSerializableExtra("EXTRA_TRACK");
                updateTrackInfo(track);
            } else if ("DorbevanService.event.TRACK_AUDIO_LOADED".equals(intent.getAction())) {
                final int duration = intent.getIntExtra("EXTRA_TRACK_DURATION", 0);
                setTrackDurationBar(duration);
            } else if ("DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction())) {
                // Uses the service's current track because this broadcast carries no track extra.
                updateTrackInfo(DorbevanService.getCurrentTrack());
            }
        }
    }
}
