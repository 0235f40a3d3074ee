/*
 * Shows a simpler now-playing bar with track name, artist and progress but no playback controls;
 * tapping it opens MixActivity for the current mix. Each onResume registers a receiver for six
 * service events, then hides the bar if the app data reports no active mix. Otherwise, when a
 * player exists, it reads the duration, progress and track from the audio controller and the
 * current player. While the fragment is resumed, broadcasts keep the progress and text current,
 * and NEW_MIX_LOADED shows the bar again once a player exists.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.Track;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.util.Logger;

public class NowPlayingFragment extends Fragment {

	/**
	 * Created once in onCreate, registered in each onResume and unregistered in each onPause.
	 */
	private ServiceReceiver mServiceReceiver;

    private TextView trackName;
    private TextView trackArtist;

	private ProgressBar progressBar;
    /**
     * Clickable container whose visibility follows whether a mix is active.
     */
    private View player;

	public NowPlayingFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup broadcast receiver for Service
		mServiceReceiver = new ServiceReceiver();
		Logger.i("NowPlayingFragment->onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.player_view_now_playing, container, false);

		return root;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        player = view.findViewById(R.id.now_playing_button);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mixIntent = new Intent(getActivity().getApplicationContext(), MixActivity.class);
                mixIntent.putExtra("EXTRA_MIX", DorbevanApp.getInstance().getAppData().currentMix);
                startActivity(mixIntent);
            }
        });

        trackName = (TextView) view.findViewById(R.id.player_track_name);
        trackArtist = (TextView) view.findViewById(R.id.player_track_artist);
        progressBar = (ProgressBar) view.findViewById(R.id.player_progress_bar);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onResume() {
		super.onResume();

        // Register track information broadcast receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Registration comes before the early return below, so a hidden bar can still receive
			// NEW_MIX_LOADED and reappear.
			getActivity().registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
		}

        // Hide the mini player when there is no active mix
        if (!DorbevanApp.getInstance().getAppData().activeMix) {
            // With no active mix the bar is hidden and no player state is read.
            player.setVisibility(View.GONE);
            return;
        }

        // If a mix is active but no player exists yet, the visibility and fields keep whatever
        // values they had.
        if (DorbevanApp.getInstance().getAppData().currentPlayer != null) {

            player.setVisibility(View.VISIBLE);
            // The max is set before the progress because ProgressBar clamps progress to the
            // current max.
            setTrackDurationBar(((DorbevanApp) getActivity().getApplication()).getAudioController().getCurrentTrackDuration());
            updateTrackProgressBar(((DorbevanApp) getActivity().getApplication()).getAudioController().getCurrentTrackProgress());
            updateTrackInfo(DorbevanApp.getInstance().getAppData().currentPlayer.track);
        }
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// The IllegalArgumentException thrown when the receiver is not registered is ignored.
			getActivity().unregisterReceiver(mServiceReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	private void updateTrackProgressBar(int progress) {
		progressBar.setProgress(progress);
	}

	private void setTrackDurationBar(int trackDuration) {
		progressBar.setMax(trackDuration);
	}

    private void updateTrackInfo(Track track) {
        // A null track leaves the previous name and artist on screen.
        if (track != null) {
            trackName.setText(track.name);
            trackArtist.setText(track.performer);
        }
    }

	private final class ServiceReceiver extends BroadcastReceiver {

        /**
         * Six actions, each handled by one branch of onReceive; a missing int extra falls back to
         * 0.
         */
        public IntentFilter intentFilter = new IntentFilter();

		public ServiceReceiver() {

			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.AUDIO_STOP");
            intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED");

			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED");
			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS");
			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE");

			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS".equals(intent.getAction())) {
                int progress = intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0);
				updateTrackProgressBar(progress);
			}
            else if ("com.dorbevan.service.DorbevanService.event.AUDIO_STOP".equals(intent.getAction())) {
                // Stop and completion both reset the progress to 0 but keep the max and the track
                // text.
                updateTrackProgressBar(0);
            }
            else if ("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE".equals(intent.getAction())) {
                updateTrackProgressBar(0);
            }
            else if ("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction())) {
                updateTrackInfo((Track) intent.getSerializableExtra("EXTRA_TRACK"));
            }
            else if ("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED".equals(intent.getAction())) {
				setTrackDurationBar(intent.getIntExtra("EXTRA_TRACK_DURATION", 0));
			}
            else if ("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction())) {
                // Shows the bar again once the new mix has a player, even if onResume hid it; the
                // text updates only when that player already has a track.
                if (DorbevanApp.getInstance().getAppData().currentPlayer != null) {
                    player.setVisibility(View.VISIBLE);
                    if (DorbevanApp.getInstance().getAppData().currentPlayer.track != null)
                        updateTrackInfo(DorbevanApp.getInstance().getAppData().currentPlayer.track);
                }
            }
        }
	}

}
