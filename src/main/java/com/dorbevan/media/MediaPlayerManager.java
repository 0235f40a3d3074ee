package com.dorbevan.media;

import android.media.MediaPlayer;
import android.os.Handler;

import com.dorbevan.model.Track;

import java.io.IOException;

/**
 * This class does play back using the MediaPlayer API.
 * It has a StreamingMediaPlayer "currentMediaPlayer" for current track playback,
 * and a StreamingMediaPlayer "preloadMediaPlayer" for next track preloading to allow gapless playback.
 * 
 * It uses OnAudioBufferedListener to play as soon as enough audio is buffered.
 */
public class MediaPlayerManager {
	
	public StreamingMediaPlayer[] mediaPlayers;
	public StreamingMediaPlayer currentMediaPlayer;
	public StreamingMediaPlayer preloadMediaPlayer;
	
	public boolean playbackStarted = false; // keep track if current track has started playing

	private Track queuedTrack; // track waiting in the queue to be played
	private Track currentTrack; // current playing track

	// Media player initialization properties
	private static final int MEDIA_PLAYER_COUNT = 2;
	private int currentPlayerIndex = 0;
	
	// Preloading variables
	/** Playback position (in milliseconds) of the current track after which
	 * the manager starts caching/preloading the next track **/
	private static final int PRELOADING_INTERVAL = 30000; // 30 seconds
	private boolean preloadingStarted = false;
	private Track preloadedTrack; // track loaded into preloadMediaPlayer
	
	// Playback progress-monitoring variables
	private static final int PROGRESS_POLLING_INTERVAL = 1000; // 1 second
	private Handler playbackProgressHandler;
	private Runnable playbackProgressRunnable;
	
	// Listeners/observers interfaces
	private OnPlayListener mOnPlayListener;
	private OnPauseListener mOnPauseListener;
	private OnStopListener mOnStopListener;
	private OnAudioLoadStartListener mOnAudioLoadStartListener;
	private OnAudioLoadedListener mOnAudioLoadedListener;
	private OnNextAudioLoadStartListener mOnNextAudioLoadStartListener;
	private OnNextAudioLoadedListener mOnNextAudioLoadedListener;
	private OnProgressListener mOnProgressListener;
	private OnCompletedListener mOnCompletedListener;
	private OnAudioErrorListener mOnAudioErrorListener;
    
	public MediaPlayerManager() {	    
	    initMediaPlayers();
	    initPlaybackProgressMonitor();
	}
	
    /** Instantiates multiple media players and hold them in an array
     *  so that at any moment we have the flexibility to have 1+ players
     *  buffering, paused, playing. **/
    private void initMediaPlayers() {
    	mediaPlayers = new StreamingMediaPlayer[MEDIA_PLAYER_COUNT];
    	reinitMediaPlayers();
    }
    
    private void reinitMediaPlayers() {
		mediaPlayers[0] = createMediaPlayer();
		mediaPlayers[1] = createMediaPlayer();
		
		currentMediaPlayer = mediaPlayers[0];
		preloadMediaPlayer = mediaPlayers[1];
		currentPlayerIndex = 0;
    }
    
    private StreamingMediaPlayer createMediaPlayer() {
    	StreamingMediaPlayer mp = new StreamingMediaPlayer();

		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Errors with code 1 are not reported to the listener
				if (what != 1 && mOnAudioErrorListener != null) {
					mOnAudioErrorListener.onAudioError();
				}
				// Returning true also keeps MediaPlayer from calling the completion listener after
				// this error.
				return true; // return true to tell Android MediaPlayer that we've handled the error
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// mOnCompletedListener must be set before any track finishes, since it is called
				// without a check.
				mOnCompletedListener.onCompleted();
			}
		});
		return mp;
    }
	
	private void initPlaybackProgressMonitor() {
		playbackProgressHandler = new Handler();
		// The runnable reposts itself every second until stopMonitoringPlaybackProgress removes
		// it. mOnProgressListener must be set before playback starts.
		playbackProgressRunnable = new Runnable() {
			@Override
			public void run() {
				mOnProgressListener.onProgress(currentMediaPlayer.getCurrentPosition());
			
				if (!preloadingStarted ) {
					// Preloading triggers once per track, when the position first reaches 30000
					// ms. The flag stays true until swapPlayers() or reset() clears it.
					if (currentMediaPlayer.getCurrentPosition() >= PRELOADING_INTERVAL) {
						startPreloading();
					}
				}
				playbackProgressHandler.postDelayed(this, PROGRESS_POLLING_INTERVAL);
			}
		};
	}
	
	private void startMonitoringPlaybackProgress() {
		// Polling only begins if start() has already put the player in the playing state, which is
		// why startPlaying() calls start() first.
		if (currentMediaPlayer.isPlaying()) {
			playbackProgressHandler.postDelayed(playbackProgressRunnable, PROGRESS_POLLING_INTERVAL);
		}
	}
	
	private void stopMonitoringPlaybackProgress() {
		playbackProgressHandler.removeCallbacks(playbackProgressRunnable);
	}

    public void play() {
    	if (currentMediaPlayer.prepared) {
    		startPlaying();
    		
    		if (mOnAudioLoadedListener != null) {
    			mOnAudioLoadedListener.onAudioLoaded();
    		}
    	} else {
    		// The player is not prepared yet, so start is deferred until enough is buffered. This
    		// replaces any earlier buffered listener on this player.
    		currentMediaPlayer.setOnAudioBufferedListener(new StreamingMediaPlayer.OnAudioBufferedListener() {
				
				@Override
				public void onEnoughBufferedToPlay() {
					if (mOnAudioLoadedListener != null) {
						mOnAudioLoadedListener.onAudioLoaded();
					}
					
					startPlaying();
				}
			});
    	}
	}

    public void pause() {
		if (currentMediaPlayer.isPlaying()) {
			currentMediaPlayer.pause();
		}
		
		stopMonitoringPlaybackProgress();
		
		// Manually set pause listener
		mOnPauseListener.onPause();
	}
    
	public void togglePlay() {
		if (currentMediaPlayer.isPlaying()) {
			pause();
		} else {
			play();
		}
	}
	
    public void stop() {
    	stopAllPlayback();
    	
    	playbackStarted = false;
    	// Manually set stop listener
    	mOnStopListener.onStop();
    }
    
    private void stopAllPlayback() {
    	// Only players currently playing are stopped. A prepared or paused player keeps its state.
    	for (MediaPlayer mp : mediaPlayers) {
    		if (mp.isPlaying()) {
    			mp.stop();
    		}
    	}
    	
    	stopMonitoringPlaybackProgress();
    }

    /**
     * stop() halts both players and fires onStop before the roles flip. The preloaded player then
     * becomes current with its prepared audio intact, and the flag is cleared so the next track
     * preloads at 30 s again.
     */
    private void swapPlayers() {
    	stop();
    	
    	// Only indices 0 and 1 exist, matching MEDIA_PLAYER_COUNT.
    	if (currentPlayerIndex == 0) {
    		currentMediaPlayer = mediaPlayers[1];
    		preloadMediaPlayer = mediaPlayers[0];
    		currentPlayerIndex = 1;
    	} else if (currentPlayerIndex == 1) {
    		currentMediaPlayer = mediaPlayers[0];
    		preloadMediaPlayer = mediaPlayers[1];
    		currentPlayerIndex = 0;
    	}
    	
    	preloadingStarted = false;
    }
    
    /** Simulates a full reset of the media player. **/
    public void reset() {
    	stop();
    	
    	currentMediaPlayer.destroy();
    	preloadMediaPlayer.destroy();
    	reinitMediaPlayers();
    	
    	preloadingStarted = false;
    }
    
	private void startPlaying() {
    	currentMediaPlayer.start();
    	startMonitoringPlaybackProgress();
    	
    	playbackStarted = true;

    	// Manually set listener because it's not automatic
    	// (i.e. play() get called manually)
    	mOnPlayListener.onPlay();
	}
    
    /** Behaviour: mark queuedTrack as next track and wait for
     * user to trigger, or will be automatically triggered. **/
    public void queueNextTrack(Track nextTrack) {
    	queuedTrack = nextTrack;
    }

    public void nextTrack() {
		// When queuedTrack was preloaded, the preload player holds it and a swap reuses it.
		// Otherwise the track loads from scratch, and reset() recreates both players.
		if (preloadingStarted && preloadedTrack != null && preloadedTrack == queuedTrack) {
			swapPlayers();
			play();
		} else {
			loadTrack(queuedTrack);
			play();
		}
    }

    public void loadTrack(Track track) {
    	// reset() destroys and recreates both players, which discards any preloaded audio. track
    	// must be non-null.
    	reset();
    	
    	currentTrack = track;
    	loadAudio(currentTrack.url);
    }
    
    public void destroy() {
    	reset();
    	
		// reset() leaves fresh players, and releasing them leaves the manager without usable
		// players.
		for (StreamingMediaPlayer mp : mediaPlayers) {
			mp.release();
		}
    }
    
    public int getProgress() {
    	// Before preparation this returns 0, so progress against the default duration reads 0/1000
    	// = 0.
    	int progress = 0; // default buffering
    	if (currentMediaPlayer.prepared) {
    		progress = currentMediaPlayer.getCurrentPosition();
    	}

    	return progress;
    }
    
    public int getDuration() {
    	int duration = 1000; // default buffering
    	if (currentMediaPlayer.prepared) {
	    	duration = currentMediaPlayer.getDuration();
    	}
    	
    	return duration;
    }
    
    public int getProgressPercent() {
    	// For example, 45000 ms of 180000 ms gives 0.25, which rounds to 25.
    	float percent = (float)currentMediaPlayer.getCurrentPosition()/currentMediaPlayer.getDuration();
    	return Math.round(percent * 100);
    }
    
    public boolean isPlaying() {
    	if (currentMediaPlayer != null)
    		return currentMediaPlayer.isPlaying();
    	else 
    		return false;
    }
    
    private void startPreloading() {
    	// The flag is set before the null check, so later polls never retry. A track queued after
    	// the 30 s mark is therefore not preloaded.
    	preloadingStarted = true;
    	
		preloadedTrack = queuedTrack;
		if (queuedTrack != null) {
			preloadAudio(queuedTrack.url);
		}
    }

    /** Loads the audio URL into the current media player **/
    private void loadAudio(String audioUrl) {
    	if (mOnAudioLoadStartListener != null) {
    		mOnAudioLoadStartListener.onAudioLoadStart();
    	}
    	
    	try {
    		// MediaPlayer accepts setDataSource only in the Idle state, so reset() must come
    		// first.
    		currentMediaPlayer.reset();
			currentMediaPlayer.setDataSource(audioUrl);
			// prepareAsync returns at once. Playback begins from the buffered listener set in
			// play().
			currentMediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			notifyAudioError();
		} catch (IOException e) {
			e.printStackTrace();
			notifyAudioError();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			notifyAudioError();
		}
    }

    private void notifyAudioError() {
    	if (mOnAudioErrorListener != null) {
    		mOnAudioErrorListener.onAudioError();
    	}
    }

    private void preloadAudio(String audioUrl) {
    	if (mOnNextAudioLoadStartListener != null) {
    		mOnNextAudioLoadStartListener.onNextAudioLoadStart();
    	}
    	
    	// This only reports that the next track is ready. It starts playing on nextTrack().
    	preloadMediaPlayer.setOnAudioBufferedListener(new StreamingMediaPlayer.OnAudioBufferedListener() {
			
			@Override
			public void onEnoughBufferedToPlay() {
				if (mOnNextAudioLoadedListener != null) {
					mOnNextAudioLoadedListener.onNextAudioLoaded();
				}
			}
		});
    	
    	try {
    		preloadMediaPlayer.reset();
			preloadMediaPlayer.setDataSource(audioUrl);
			preloadMediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			preloadedTrack = null;
		} catch (IOException e) {
			e.printStackTrace();
			preloadedTrack = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			preloadedTrack = null;
		}
    }
    
	public void setOnPlayListener(OnPlayListener l) {
		this.mOnPlayListener = l;
	}

	public void setOnPauseListener(OnPauseListener l) {
		this.mOnPauseListener = l;
	}

	public void setOnStopListener(OnStopListener l) {
		this.mOnStopListener = l;
	}

	public void setOnAudioLoadStartListener(OnAudioLoadStartListener l) {
		this.mOnAudioLoadStartListener = l;
	}

	public void setOnAudioLoadedListener(OnAudioLoadedListener l) {
		this.mOnAudioLoadedListener = l;
	}

	public void setOnNextAudioLoadStartListener(OnNextAudioLoadStartListener l) {
		this.mOnNextAudioLoadStartListener = l;
	}

	public void setOnNextAudioLoadedListener(OnNextAudioLoadedListener l) {
		this.mOnNextAudioLoadedListener = l;
	}

	public void setOnProgressListener(OnProgressListener l) {
		this.mOnProgressListener = l;
	}

	public void setOnCompletedListener(OnCompletedListener l) {
		this.mOnCompletedListener = l;
	}

	public void setOnAudioErrorListener(OnAudioErrorListener l) {
		this.mOnAudioErrorListener = l;
	}

	// Playback listener interface
	public interface OnPlayListener {
		/**
		 * Triggered when there is audio playing
		 */
		public void onPlay();
	}

	public interface OnPauseListener {
		public void onPause();
	}

	public interface OnStopListener {
		public void onStop();
	}

	// Listener when current play audio starts loading
	public interface OnAudioLoadStartListener {
		public void onAudioLoadStart();
	}

	// Listener when current play audio is loaded and ready to be played
	public interface OnAudioLoadedListener {
		public void onAudioLoaded();
	}

	// Listener when next track starts preloading (buffering)
	public interface OnNextAudioLoadStartListener {
		public void onNextAudioLoadStart();
	}

	public interface OnNextAudioLoadedListener {
		/**
		 * Triggered when next audio has buffered enough to play (not play)
		 */
		public void onNextAudioLoaded();
	}

	public interface OnProgressListener {
		public void onProgress(int progress);
	}

	public interface OnCompletedListener {
		public void onCompleted();
	}
	
	public interface OnAudioErrorListener {
		public void onAudioError();
	}
}
