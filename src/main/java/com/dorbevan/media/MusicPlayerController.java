/*
 * Plays tracks through two StreamingMediaPlayer instances that trade roles: one plays while the
 * other prepares the queued track. Loading goes loadAudio, then async prepare, then
 * playerIsPrepared, then startPlaying, which seeks to a saved position if one is set and then
 * starts playback and a one-second progress poll. The poll preloads the queued track into the
 * other player once buffering passes 98 and the position reaches 30 s, and nextTrack swaps players
 * when that preload began and did not fail, or else loads the queued track from scratch. Buffering
 * and the retry seek position are shared through the app-wide playback state machine, and the
 * Handlers bind to the Looper of the constructing thread.
 */
package com.dorbevan.media;

import android.media.MediaPlayer;
import android.os.Handler;

import com.dorbevan.DorbevanApp;
import com.dorbevan.model.Track;
import com.dorbevan.util.Logger;

import java.io.IOException;

public class MusicPlayerController {

	
	/**
	 * 
	 * This class keeps two MediaPlayer instances: one plays the current track
	 * while the other preloads the queued track.
	 * 
	 */
	
	
	/**
	 * 
	 * Class Constants
	 * 
	 */
	  
	public static final int ERROR_NETWORK = 1;
	/**
	 * The ERROR_ codes are passed to the listener's onAudioError and onPreloadAudioError as
	 * errorType.
	 */
	public static final int ERROR_FILE = 2;
	public static final int ERROR_IO = 3;
	
	/**
	 * 
	 * Private Constants
	 * 
	 */
	
	private static final int MEDIA_PLAYER_COUNT = 2;
	/**
	 * Compared with getCurrentPosition, so it is in milliseconds of playback.
	 */
	private static final int PRELOADING_INTERVAL = 30000; // 30 secs
	private static final int PROGRESS_POLLING_INTERVAL = 1000; // 1 sec
	
	
	/**
	 * 
	 * Private Variables
	 * 
	 */
	
	protected static final int ACCEPTABLE_BUFFERING_THRESHOLD = 98;
	/**
	 * Index of currentMediaPlayer in mediaPlayers; swapPlayers flips it between 0 and 1.
	 */
	private int currentPlayerIndex = 0;

	private Handler playbackProgressHandler;
	private Runnable playbackProgressRunnable;
	private Handler preloadHandler;
	private Runnable preloadRunnable;
	/**
	 * True once the queued track has been handed to preloadAudio; blocks further preloading and
	 * lets nextTrack swap.
	 */
	private boolean preloadingStarted;
	/**
	 * Set only when preload setup throws; reset() clears it, and while it is true nextTrack loads
	 * from scratch.
	 */
	private boolean preloadingFailed;
	/**
	 * Last track passed to queueTrack; nextTrack does not clear it.
	 */
	private Track mQueuedTrack;
	private final MusicPlayerListener mMusicPlayerListener;
	
	/**
	 * 
	 * Public Variables
	 * 
	 */
	
	public StreamingMediaPlayer[] mediaPlayers;
	public StreamingMediaPlayer currentMediaPlayer;
	public StreamingMediaPlayer preloadMediaPlayer;
	
	
	/**
	 * 
	 * Public Methods
	 */
	
	public MusicPlayerController(MusicPlayerListener musicPlayerListener) {
		mMusicPlayerListener = musicPlayerListener;
		// Players are created before the runnables, which read currentMediaPlayer only when they
		// run.
		initMediaPlayers();
		initPlaybackProgressMonitor();
		initPreloadMechanism();
	}
	
	private void initPreloadMechanism() {
		preloadHandler = new Handler();
		preloadRunnable = new Runnable() {
			public void run() {
				startPreloading();
			}
		};
	}


	private void initMediaPlayers() {
		Logger.d("PlayersController->initMediaPlayers()");

		// Initialize the preloading object and creates the preloadMediaPlayer values
		mediaPlayers = new StreamingMediaPlayer[MEDIA_PLAYER_COUNT];
		mediaPlayers[0] = createMediaPlayer();
		mediaPlayers[1] = createMediaPlayer();

		// Assign the default mediaplayer to the controller and set the first, default player
		currentMediaPlayer = mediaPlayers[0];
		preloadMediaPlayer = mediaPlayers[1];
		currentPlayerIndex = 0;

	}

	private StreamingMediaPlayer createMediaPlayer() {
		StreamingMediaPlayer smp = new StreamingMediaPlayer();
		// The listeners read the currentMediaPlayer and preloadMediaPlayer fields when they fire,
		// so they follow the roles after swapPlayers.
		smp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Must check if playback was actually completed because the mediaplayer may
				// erroneously end the current track
				
				if(DorbevanApp.getInstance().getPlaybackStateMachine().getCurrentBuffering() > ACCEPTABLE_BUFFERING_THRESHOLD) {
					// Completion counts as real only when buffering is above 98; e.g. a completion
					// at 45000 ms with buffering at 60 is reported as ERROR_NETWORK and the track
					// is reloaded, and loadAudio stores 45000 so playback seeks back there once
					// prepared.
					DorbevanApp.getInstance().getPlaybackStateMachine().setCurrentBuffering(100);
					// Playback was actually completed, so execute onPlaybackCompleted
					mMusicPlayerListener.onPlaybackCompleted();
				}
				else {
					Logger.e("MediaPlayer says playback is completed, but track was not 100% loaded: " + DorbevanApp.getInstance().getPlaybackStateMachine().getCurrentBuffering());
					mMusicPlayerListener.onAudioError(ERROR_NETWORK, currentMediaPlayer.getTrack(), currentMediaPlayer.getCurrentPosition());
					loadAudio(currentMediaPlayer.getTrack(), currentMediaPlayer.getCurrentPosition());
				}
				
			}
		});

		// Monitor the buffering of the MediaPlayer (currentMediaPlayer, it excludes PreloadMediaPlayer) and notify the listener
		smp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Only the playing player's buffering is recorded, so a preload never changes the
				// shared buffering value.
				if (mp == (currentMediaPlayer)) {
					DorbevanApp.getInstance().getPlaybackStateMachine().setCurrentBuffering(percent);
					mMusicPlayerListener.onBuffering(percent);
				}
			}
		});

		smp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				boolean isInternetError = false;
				// extra from -1005 to -1001 counts as a network error; -1004 is reported as
				// ERROR_IO, other values in that range as ERROR_NETWORK, and anything else, e.g.
				// -1010, as ERROR_FILE.
				if(extra <= -1001 && extra >= -1005)
					isInternetError = true;

				// Returning true marks the error handled, which per the platform contract stops
				// the player from also calling its completion listener.
				if (mp == (currentMediaPlayer)) {
					if(extra == -1004) {
						Logger.d("MusicPlayerController-> onErrorListener() Error -1004 -> IO Error");
						mMusicPlayerListener.onAudioError(ERROR_IO, currentMediaPlayer.getTrack(), currentMediaPlayer.getCurrentPosition());
					}
					else {
						Logger.d("MusicPlayerController-> onErrorListener()-> Loading audio failed with network error: " + extra);
						mMusicPlayerListener.onAudioError((isInternetError) ? ERROR_NETWORK : ERROR_FILE, currentMediaPlayer.getTrack(), currentMediaPlayer.getCurrentPosition());
					}
				}
				else if (mp == (preloadMediaPlayer)) {
					if(extra == -1004) {
						Logger.d("MusicPlayerController-> onErrorListener()-> Error -1004 -> IO Error (Preloading)");
						mMusicPlayerListener.onPreloadAudioError(ERROR_IO, preloadMediaPlayer.getTrack());
					}
					else {
						Logger.d("MusicPlayerController-> onErrorListener()-> preloading audio failed with network error: " + extra);
						mMusicPlayerListener.onPreloadAudioError((isInternetError) ? ERROR_NETWORK : ERROR_FILE, preloadMediaPlayer.getTrack());
					}
				}

				// true == handled
				return true;
			}
		});
		
		return smp;
	}
	
	/**
	 * 
	 * Release all MediaPlayer elements and stop the progress monitor.
	 * 
	 */
	public void shutDown() {
		// References are kept after release, so these players must not be used again without
		// reset().
		if(currentMediaPlayer != null)
			currentMediaPlayer.release();		
		stopMonitoringPlaybackProgress();
		
		if(preloadMediaPlayer != null)
			preloadMediaPlayer.release();
	}

	public void stop() {
		Logger.d("PlayersController->stop()");
		
		try {
			// stop() is skipped unless playing and a state error is ignored, but the listener's
			// onStop always fires.
			if (currentMediaPlayer.isPlaying()) {
				currentMediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
		}

		stopMonitoringPlaybackProgress();
		mMusicPlayerListener.onStop();
	}
	
	public void play() {
		Logger.e("PlayersController->play()");
		// A prepared player starts at once; otherwise playback waits for the prepared callback to
		// reach playerIsPrepared.
		if(currentMediaPlayer.isPrepared()) {
			Logger.e("PlayersController->play() is prepared");
			startPlaying();
		}
		else {
			Logger.e("PlayersController->play() is not prepared");
			currentMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					Logger.e("PlayersController->play() is now prepared!");
					playerIsPrepared();
				}
			});
		}
		// Whichever branch ran, the prepared listener ends up as playerIsPrepared, so any later
		// prepare on this player also starts playback.
		currentMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				playerIsPrepared();
			}
		});
	}

	public void togglePlay() {
		if (isPlaying())
			pause();
		else
			play();
	}

	/**
	 * Pauses like pause() but sends no onPause to the listener.
	 */
	public void silentPause() {
		Logger.d("PlayersController->silentPause()");
		if (isPlaying())
			currentMediaPlayer.pause();
		stopMonitoringPlaybackProgress();
	}

	
	public void pause() {
		Logger.d("PlayersController->pause()");
		if (isPlaying()) {
			currentMediaPlayer.pause();
			mMusicPlayerListener.onPause();
		}
		stopMonitoringPlaybackProgress();
	}

	
	public void reset() {
		Logger.d("PlayersController->resetting both players");
		try {
			// stop() fires onStop before both players are destroyed.
			stop();
			
			currentMediaPlayer.destroy();
			preloadMediaPlayer.destroy();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Fresh players replace the destroyed ones and the preload flags are cleared; the queued
		// track is kept.
		initMediaPlayers();
		preloadingStarted = false;
		preloadingFailed = false;
	}

	

	private void loadAudio(final Track track) {
		loadAudio(track, 0);
	}
	
	private void loadAudio(final Track track, int pos) {
		Logger.i("PlayersController->loadAudio: " + track.url);
		
		mMusicPlayerListener.onAudioLoadStart();
		
		String audioUrl = track.url; // Audio URL
		final String audioUrlFinal = audioUrl; 

		try {
			// Storing pos before preparing lets startPlaying seek there once the player is ready;
			// 0 means start from the beginning.
			DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackSeekPos(pos);
			// reset() returns the player to an idle state so a new data source can be set on a
			// player that was already used.
			currentMediaPlayer.reset();
			currentMediaPlayer.setTrack(track);
			currentMediaPlayer.setDataSource(currentMediaPlayer.getStreamUrl(audioUrl));
			currentMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					Logger.i("PlayersController->currentMediaPlayer is Prepared with URL: " + audioUrlFinal);
					playerIsPrepared();
				}
			});
			currentMediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			// Setup failures are logged and reported to the listener, which has already had
			// onAudioLoadStart.
			e.printStackTrace();
			mMusicPlayerListener.onAudioError(ERROR_FILE, track, pos);
		} catch (IOException e) {
			e.printStackTrace();
			mMusicPlayerListener.onAudioError(ERROR_IO, track, pos);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mMusicPlayerListener.onAudioError(ERROR_FILE, track, pos);
		}				
	}
	
	private void playerIsPrepared() { 

		// Notify the listener that the loading of the track has completed. 
		mMusicPlayerListener.onAudioLoaded();
		
		// Mark the current player as prepared
		currentMediaPlayer.setPrepared(true);
		startPlaying();
		
	}

	private void initPlaybackProgressMonitor() {
		playbackProgressHandler = new Handler();
		playbackProgressRunnable = new Runnable() {
			public void run() {
				// Reports position on every tick and reposts itself each second until
				// stopMonitoringPlaybackProgress removes it.
				mMusicPlayerListener.onProgress(currentMediaPlayer.getCurrentPosition());

				if(DorbevanApp.getInstance().getPlaybackStateMachine().getCurrentBuffering() > ACCEPTABLE_BUFFERING_THRESHOLD) {
					int currPos = currentMediaPlayer.getCurrentPosition();
					// Needs a position of at least 30000 ms that is divisible by 20: 30000 passes,
					// 30010 does not, so a later tick may be the one that starts preloading.
					if (!preloadingStarted && currPos >= PRELOADING_INTERVAL && (currPos % 20) == 0)
						startPreloading();
				}

				playbackProgressHandler.postDelayed(this, PROGRESS_POLLING_INTERVAL);
			}
		};
	}

	private void startPreloading() {
		// Set only once a queued track is handed to preloadAudio(); until then the monitor keeps
		// trying. swapPlayers(), reset() or setPreloadingStarted clears it.
		if (mQueuedTrack != null) {
			preloadingStarted = true;
			Logger.d("MediaPlayerManager->startPreloading(): " + mQueuedTrack.url);
			preloadAudio(mQueuedTrack);
		}
	}

	/**
	 * Prepares the queued track on the preload player without starting it; setup failures set
	 * preloadingFailed and send no listener error.
	 */
	private void preloadAudio(final Track track) {

		Logger.i("MediaPLayerManager -> preloadAudio() -> " + track.url);
		mMusicPlayerListener.onPreloadingStart(track.url);
		
		try {
			
			preloadMediaPlayer.reset();
			preloadMediaPlayer.setTrack(track);
			preloadMediaPlayer.setDataSource(preloadMediaPlayer.getStreamUrl(track.url));

			preloadMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					Logger.i("PlayersController->preloadMediaPlayers is Prepared with URL " + track.url);

					preloadHandler.removeCallbacks(preloadRunnable);
					// The prepared flag lets play() start immediately after nextTrack swaps this
					// player in.
					preloadMediaPlayer.setPrepared(true);
					mMusicPlayerListener.onPreloadingCompleted(track.url);
				}
			});
			preloadMediaPlayer.prepareAsync();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			preloadingFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			preloadingFailed = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			preloadingFailed = true;
		}
	}	

	/* Playback progress monitor */

	private void startMonitoringPlaybackProgress() {
		Logger.i("PlayersController-> MONITORING PLAYBACK PROGRESS ");
		// Polling starts only if the player is already playing; the first tick comes one second
		// later.
		if (isPlaying()) {
			playbackProgressHandler.postDelayed(playbackProgressRunnable, 1000);
		}
	}

	private void stopMonitoringPlaybackProgress() {
		Logger.i("PlayersController-> STOP MONITORING PLAYBACK PROGRESS ");
		playbackProgressHandler.removeCallbacks(playbackProgressRunnable);
	}


	public void nextTrack() {
		Logger.i("PlayersController->nextTrack: ");

		// If preloading has started and not failed, swap players
		// before we play that track.
		if (preloadingStarted && !preloadingFailed) {
			Logger.e("MediaPlayerManager->nextTrack() about to swap players.");
			// swapPlayers stops the current player first, so the listener gets onStop before
			// play().
			swapPlayers();
			play();
			// The preloaded player's prepared callback never ran playerIsPrepared, so
			// onAudioLoaded is sent here instead.
			if (currentMediaPlayer.isPrepared())
				mMusicPlayerListener.onAudioLoaded();
		} else { // Otherwise load the queued track from scratch.
			Logger.e("MediaPlayerManager->nextTrack(): we are not ready to play, so we queue");

			// With no queued track nothing happens and the stopped state stays as it was.
			if (mQueuedTrack != null) {
				Logger.e("MediaPlayerManager->nextTrack(): loadingTrack: "+ mQueuedTrack.url);
				loadFirstTrack(mQueuedTrack);
				play();
			}

		}
	}
	
	/* Mixset handling */
	public void loadFirstTrack(Track track) {
		Logger.i("PlayersController->loadFirstTrack: " + track.url);
		// reset() stops playback and rebuilds both players, discarding any preloaded track.
		reset();
		loadAudio(track);
	}

	/* Preloading. */

	// Hang on to this track to preload or load it later.
	public void queueTrack(Track track) {
		Logger.i("MediaPlayerManager->queueTrack: " + track.url);
		// Replaces any earlier queued track; preloading waits for the progress monitor or for
		// nextTrack.
		mQueuedTrack = track;
	}

	private void swapPlayers() {
		Logger.i("MediaPlayerManager->swapPlayers()");
		stop();
		// Swap the players
		if (currentPlayerIndex == 0) {
			currentMediaPlayer = mediaPlayers[1];
			preloadMediaPlayer = mediaPlayers[0];
			currentPlayerIndex = 1;
		} else if (currentPlayerIndex == 1) {
			currentMediaPlayer = mediaPlayers[0];
			preloadMediaPlayer = mediaPlayers[1];
			currentPlayerIndex = 0;
		}
		// Cleared so the monitor may preload again into the player that just became the preload
		// one.
		preloadingStarted = false;
	}

	public int getProgress() {
		// Returns 0 until the current player is prepared, or if reading the position throws.
		int progress = 0;
		if (currentMediaPlayer != null && currentMediaPlayer.isPrepared()) {
			try {
				progress = currentMediaPlayer.getCurrentPosition();
			} catch (Exception e) {

			}
		}
		return progress;
	}

	public int getDuration() {
		// Returns 1000 until the current player is prepared, or if getDuration throws.
		int duration = 1000;
		if (currentMediaPlayer != null && currentMediaPlayer.isPrepared()) {
			try {
				duration = currentMediaPlayer.getDuration();
			} catch (Exception e) {

			}
		}
		return duration;
	}

	public boolean isPlaying() {
		boolean playing = false;
		// Any exception from the player, such as a call in an invalid state, counts as not
		// playing.
		try {
			if (currentMediaPlayer != null && currentMediaPlayer.isPlaying())
				playing = true;
		} catch (Exception e) {

		}
		return playing;
	}

	private void startPlaying() {
		Logger.i("MusicPlayerController->startPlaying() - Buffered: " + DorbevanApp.getInstance().getPlaybackStateMachine().getCurrentBuffering());
		
		// A saved position of 0 starts playback now; otherwise playback starts only after the seek
		// completes, e.g. a saved 45000 seeks there first.
		if(DorbevanApp.getInstance().getPlaybackStateMachine().getFailedTrackSeekPos() == 0) {
			Logger.i("MusicPlayerController->startPlaying() - Start at pos zero");
			playbackStart();
		}
		else {
			Logger.i("MusicPlayerController->startPlaying() - Start at pos: " + DorbevanApp.getInstance().getPlaybackStateMachine().getFailedTrackSeekPos());
			currentMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				public void onSeekComplete(MediaPlayer mp) {
					Logger.i("MusicPlayerController->startPlaying() - Seek Complete, playing. ");
					playbackStart();					
				}
			});
			currentMediaPlayer.seekTo(DorbevanApp.getInstance().getPlaybackStateMachine().getFailedTrackSeekPos());
			// Cleared right after the seek is requested, so a later start is not pulled back to
			// that position.
			DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackSeekPos(0);
		}
	}
	
	private void playbackStart() {
		try {				
			// If start throws an IllegalStateException, polling does not begin and onPlay is not
			// sent.
			currentMediaPlayer.start();
			startMonitoringPlaybackProgress();
			mMusicPlayerListener.onPlay();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting false lets the progress monitor preload the queued track again.
	 */
	public void setPreloadingStarted(boolean preloadingStarted) {
		this.preloadingStarted = preloadingStarted;
	}
}
