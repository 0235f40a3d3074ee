/*
 * Connects the media player controller, the server playback manager and DorbevanService. Player
 * callbacks for play, pause, stop, buffering, progress and errors become intents started on
 * DorbevanService. Audio focus, media buttons, the lockscreen remote control client and the wifi
 * and wake locks follow the play state. Track changes run through nextTrack(boolean, boolean): it
 * promotes the queued next_track of the shared currentPlayer, advances the player, then asks
 * SetPlaybackManager for the following track, and the AjaxCallbacks write each response back into
 * app data. Failures set the PlaybackStateMachine fail flag, and determineRepeatAction re-sends
 * START_MIX or NEXT_MIX from the last recorded service action.
 */
package com.dorbevan.media;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.TrackReportErrorRequest;
import com.dorbevan.core.Actions;
import com.dorbevan.manager.EventCountManager;
import com.dorbevan.manager.SetPlaybackManager;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MusicPlayerResponse;
import com.dorbevan.model.NextMix;
import com.dorbevan.model.Player;
import com.dorbevan.model.Track;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AudioController handles communication with the MusicPlayerController,
 * receiving calls from the Service to play the next tracks, toggle play, etc.
 */
public final class AudioController implements MusicPlayerListener, AudioFocusable {

	// ==========================================================================
	// Constants
	// ==========================================================================
	private final static String LOCK_TAG = "DorbevanService.LOCK";

	/**
	 * Why playback was paused. onLostAudioFocus and handlePhoneCall set FocusLoss, and
	 * onGainedAudioFocus resumes only in that case before setting it back to UserRequest, so a
	 * pause the user asked for is not undone when focus comes back.
	 */
	enum PauseReason {
		UserRequest, FocusLoss,
	}

	/**
	 * Focus state kept in step with AudioFocusHelper. onLostAudioFocus picks NoFocusCanDuck or
	 * NoFocusNoDuck from its canDuck flag, and only NoFocusNoDuck also drops the remote control
	 * client.
	 */
	enum AudioFocus {
		NoFocusNoDuck, NoFocusCanDuck, Focused
	}

	// ==========================================================================
	// Fields
	// ==========================================================================
	private static MusicPlayerController musicPlayer;
	/**
	 * Static, so it is shared by every AudioController. It is set true by onAudioLoadStart, set
	 * false by onAudioLoaded and resetFlags, and read through isLoadingTrack.
	 */
	private static boolean isLoadingData = false;
	private final Object lock = new Object();
	private AudioManager mAudioManager;
	private AudioFocusHelper mAudioFocusHelper = null;
	/**
	 * requestAudioFocus and abandonAudioFocus only call the helper when this value says the
	 * opposite state. It must therefore match the real focus, or those calls turn into no-ops.
	 */
	private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	private final AudioIntentReceiver mAudioIntentReceiver;
	/**
	 * Built in initAudioManager. It is the target of media button registration and also of the
	 * MEDIA_BUTTON PendingIntent handed to the remote control client.
	 */
	ComponentName mMediaButtonReceiverComponent;
	/**
	 * Created lazily in registerMediaButtonEventsForPlayback and set to null by
	 * unregisterRemoteControl. That is why every playback-state update checks it for null first.
	 */
	RemoteControlClientCompat mRemoteControlClientCompat;

	/**
	 * Decoded once in initAudioManager from the default avatar drawable.
	 */
	Bitmap mDummyAlbumArt;
	/**
	 * Created in initLocks and held between onPlay and onPause, onStop or destroy.
	 */
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	private PauseReason mPauseReason = PauseReason.UserRequest;
	/**
	 * The three callbacks are built in initPlaybackManager and reused for every request of their
	 * kind. They stay null until then, which is why playMix checks onPlayMixCallback before using
	 * it.
	 */
	private AjaxCallback<MusicPlayerResponse> onPlayMixCallback;
	private AjaxCallback<MusicPlayerResponse> onNextTrackCallback;
	private AjaxCallback<NextMix> onNextMixCallback;
	private volatile boolean mRegistered = false;
	/**
	 * Limits bad-track reports from preload errors to one per preload. onPreloadingStart clears
	 * it.
	 */
	private boolean mBadTrackReported;
	/**
	 * Set after errors and empty track URLs so that the next advance is not counted as a user
	 * skip. nextTrack consumes it, and resetFlags clears it.
	 */
	private boolean hasFreeSkip;
	/**
	 * Counts consecutive responses with no track URL in NextTrackSpecialCallback. When it reaches
	 * 2, the code moves on to the next mix and resets it to 0.
	 */
	private int mNumberOfTimesITriedToGoToTheNextTrackAndFailed;

	// ==========================================================================
	// Constructor
	// ==========================================================================
	public AudioController() {
		Logger.i("##########     AUDIO CONTROLLER CREATED      ##########");
		// Only the intent receiver is created here. The player, audio manager, callbacks and locks
		// wait for init().
		this.mAudioIntentReceiver = new AudioIntentReceiver();
	}

	// ==========================================================================
	// Getters - Setters
	// ==========================================================================
	protected MusicPlayerController getMusicPlayer() {

		// Creates the player lazily with this controller as its listener. Because the field is
		// static, a later AudioController reuses the same player until initPlayersController
		// replaces it.
		if (musicPlayer == null) {
			musicPlayer = new MusicPlayerController(this);
		}
		return musicPlayer;
	}

	// ==========================================================================
	// Implemented methods
	// ==========================================================================
	@Override
	public void onBuffering(int percent) {

		// At 98 percent or more the full duration is reported. Below that, the buffered share is
		// duration * percent / 100, multiplied first so integer division keeps precision: a
		// duration of 250 at 33 percent gives 8250 / 100 = 82, not 0. A duration of 0 reports 0.
		if (percent >= 98) {
			dispatchBroadcastBufferingProgressEvent(getCurrentTrackDuration());
		} else {

			if (getCurrentTrackDuration() != 0) {
				dispatchBroadcastBufferingProgressEvent((getCurrentTrackDuration() * percent) / 100);
			} else {
				dispatchBroadcastBufferingProgressEvent(0);
			}

		}

	}

	@Override
	public void onPlay() {
		// Playback has started, so the state machine's fail flag and the failed track URL and seek
		// position are cleared. Focus is requested and media buttons are registered before the
		// locks are acquired.
		Logger.d("ActionController->playersController: onPlay()");
		DorbevanApp.getInstance().getPlaybackStateMachine().setFail(false);
		DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackSeekPos(0);
		DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackURL(null);
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_PLAY");
		requestAudioFocus();
		registerMediaButtonEventsForPlayback();

		if (DorbevanApp.getInstance().getAppData().useLockscreenWidget) {
			if (mRemoteControlClientCompat != null) {
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			}
		}

		acquireLocks();
	}

	@Override
	public void onStop() {
		// Unlike onPause, audio focus is kept here. The remote control is dropped only when the
		// lockscreen widget is enabled, because the force argument is false.
		Logger.d("ActionController->playersController: onStop()");

		if (DorbevanApp.getInstance().getAppData().useLockscreenWidget) {
			if (mRemoteControlClientCompat != null) {
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			}
		}

		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_STOP");
		unregisterRemoteControl(false);
		releaseLocks();
	}

	@Override
	public void onPause() {
		// The remote control client stays registered and shows a paused state. Focus is handed
		// back and the locks are released so the device may sleep.
		Logger.d("ActionController->playersController: onPause()");

		if (DorbevanApp.getInstance().getAppData().useLockscreenWidget) {
			if (mRemoteControlClientCompat != null) {
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			}
		}

		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_PAUSE");
		abandonAudioFocus();
		releaseLocks();
	}

	@Override
	public void onAudioLoadStart() {
		// The static loading flag is raised after the event is sent and lowered again in
		// onAudioLoaded or resetFlags.
		Logger.d("ActionController->playersController: onAudioLoadStart()");
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOAD_START");
		isLoadingData = true;
	}

	@Override
	public void onAudioLoaded() {
		Logger.d("ActionController->playersController: onAudioLoaded()");
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOADED");
		isLoadingData = false;
	}

	@Override
	public void onProgress(int secondsPlayed) {
		// Every tick is forwarded to the service. The track is reported to SetPlaybackManager once
		// the value reaches 30000 while currentTrackReported is false, and resetFlags clears that
		// flag for the next track.
		dispatchBroadcastProgressEvent(secondsPlayed);

		if (!DorbevanApp.getInstance().getSetPlaybackManager().currentTrackReported && secondsPlayed >= 30000) {

			if (DorbevanApp.getInstance().getAppData().currentPlayer != null) {
				DorbevanApp.getInstance().getSetPlaybackManager().reportTrack(DorbevanApp.getInstance().getAppData().currentPlayer.track.id);
			}

		}

	}

	@Override
	public void onPlaybackCompleted() {
		// The failed-track info is cleared first. Then nextTrack() makes a normal, non-skip
		// advance to the queued track.
		Logger.d("ActionController->playersController: onCompleted() - Track Complete, going next.");
		DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackURL(null);
		DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackSeekPos(0);
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_COMPLETE");
		nextTrack();
	}

	@Override
	public void onAudioError(int what, Track currentTrack, int playbackSeconds) {

		// The URL and position are recorded before any branch, so the state machine knows which
		// track to resume even when no error event follows.
		if (currentTrack != null) {
			DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackURL(currentTrack.url);
			DorbevanApp.getInstance().getPlaybackStateMachine().setFailedTrackSeekPos(playbackSeconds);
		}

		// Code 3 advances at once with shouldSkipMixInCaseOfError true and reports the track.
		// Codes 1 and 2 set the fail flag and send different events. Any other code sends the file
		// error event without setting the fail flag.
		if (what == 3) {
			Logger.d("AudioController->MediaPlayerManager: ERROR I/O");
			nextTrack(false, true);
			reportBadTrack(currentTrack);
		} else if (what == 1) {
			Logger.d("AudioController->MediaPlayerManager: ERROR NETWORK");
			DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
			dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK");
		} else if (what == 2) {
			Logger.d("AudioController->MediaPlayerManager: Audio error - Skipping this Mix.");
			DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
			dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_FILE");
		} else {
			dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_FILE");
		}

		// This is set after the branches, so the advance in the code 3 case does not use it. The
		// free skip carries over to the next call of nextTrack.
		hasFreeSkip = true;
	}

	private void reportBadTrack(Track currentTrack) {

		// send the bad track url to the api to check for it, we don't really
		// need the message
		try {
			// If currentTrack is null, this line throws. The catch below absorbs that and any
			// failure of the request, so reporting never interrupts playback handling.
			Logger.d("### AudioController -> WARNING: Reporting Bad Track (404): " + currentTrack.url);
			TrackReportErrorRequest request = new TrackReportErrorRequest(DorbevanApp.getInstance().getContext());
			request.reportError(currentTrack);
		} catch (Exception e) {
		}

	}

	@Override
	public void onPreloadingStart(String url) {
		// A new preload starts, so a new bad-track report is allowed again.
		mBadTrackReported = false;
		Logger.d("ActionController->playersController: onPreloadingStart()-> " + url);
	}

	@Override
	public void onPreloadingCompleted(String url) {
		Logger.d("ActionController->playersController: onPreloadedComplete()-> " + url);
		// A successful preload clears both the general fail flag and the preloading fail flag.
		DorbevanApp.getInstance().getPlaybackStateMachine().setFail(false);
		DorbevanApp.getInstance().getPlaybackStateMachine().setPreloadingFail(false);
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_PRELOADING_FINISHED");
	}

	@Override
	public void onPreloadAudioError(int what, Track track) {

		try {
			// Both fail flags are set before track.url is read. A null track therefore still marks
			// the failure, and only the failed URL is skipped, through the NullPointerException
			// catch.
			DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
			DorbevanApp.getInstance().getPlaybackStateMachine().setPreloadingFail(true);
			DorbevanApp.getInstance().getPlaybackStateMachine().setFailedPreloadingTrackURL(track.url);
			Logger.d("ActionController->playersController: onPreloadError()-> " + track.url);
		} catch (NullPointerException nullP) {
		}

		// Marks preloading as not started, presumably so that a later preload can be attempted
		// again.
		getMusicPlayer().setPreloadingStarted(false);
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_PRELOADING_AUDIO_FILE");

		if (!mBadTrackReported) {
			// send the bad track url to the api to check for it, we don't really
			// need the message

			reportBadTrack(track);

			mBadTrackReported = true;
		}

	}

	public boolean isPlayerReady() {
		Logger.d("isPlayerReady()?");
		boolean ready = false;

		// Reports false when the controller has no current media player yet.
		if (getMusicPlayer().currentMediaPlayer != null) {
			ready = getMusicPlayer().currentMediaPlayer.isPrepared();
		}

		return ready;
	}

	public boolean isRegistered() {
		return mRegistered;
	}

	// ==========================================================================
	// Audio Focus
	// ==========================================================================
	@Override
	public void onGainedAudioFocus() {
		// Focus is back. The media button and remote control registration is renewed, and playback
		// resumes only when focus loss was the reason for the pause.
		Logger.d("############################################ onGainedAudioFocus");
		mAudioFocus = AudioFocus.Focused;

		registerMediaButtonEventsForPlayback();

		// restart media player with new focus settings
		if (mPauseReason == PauseReason.FocusLoss) {
			Logger.d("onGainedAudioFocus -> Focus loss, playing");
			getMusicPlayer().play();
			mPauseReason = PauseReason.UserRequest;
		}

	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		Logger.d("onLostAudioFocus");
		// Both ducking and non-ducking losses pause the player. Only the non-ducking loss also
		// unregisters the remote control.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		// pause the media player while we don't have focus
		if (isAudioPlaying()) {
			if (DorbevanApp.getInstance().getAppData().useLockscreenWidget) {
				if (mRemoteControlClientCompat != null) {
					mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
				}
			}

			getMusicPlayer().pause();
			mPauseReason = PauseReason.FocusLoss;
		}

		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// unregister our remote control
			Logger.d("onLostAudioFocus: no focus no duck");
			unregisterRemoteControl(false);
		}

	}

	// ==========================================================================
	// Public
	// ==========================================================================
	public void init() {

		// Order matters here. The playback manager and the callbacks come first, then the player,
		// the audio manager and the locks. acquireLocks and releaseLocks use the locks without
		// null checks, so player callbacks must not reach them before init() has run.
		initPlaybackManager();
		initPlayersController();
		initAudioManager();
		initLocks();

	}

	public void destroy() {

		// Shuts the player down, gives back audio focus and frees the locks. The remote control
		// client is left as it is.
		getMusicPlayer().shutDown();
		abandonAudioFocus();

		releaseLocks();

	}

	public void shutDownPlayer() {
		// Only stops the player, unlike destroy, which shuts it down.
		Logger.i("AudioController: Shutting Down Players");

		stop();
	}

	// ==========================================================================
	// (Private) Internal
	// ==========================================================================
	private void initPlayersController() {
		// Replaces the static player every time, unlike getMusicPlayer, which only creates one
		// when it is missing.
		musicPlayer = new MusicPlayerController(this);
	}

	/**
	 * Create and keep the PlaybackManager
	 */
	private void initPlaybackManager() {

		// The manager is created only when it is absent, but all three callbacks are rebuilt on
		// every call.
		if (DorbevanApp.getInstance().getSetPlaybackManager() == null) {
			DorbevanApp.getInstance().setSetPlaybackManager(new SetPlaybackManager(DorbevanApp.getInstance()));
		}

		onPlayMixCallback = new AjaxCallback<MusicPlayerResponse>() {

			@Override
			public void callback(String url, MusicPlayerResponse responseData, AjaxStatus status) {
				Logger.i("AudioController: onPlayMixCallback()");

				// HTTP 403 sends the forbidden event with the server's "notices" text, or with no
				// message when it cannot be parsed.
				if (status.getCode() == 403) {
					Logger.e("AudioController->onPlayMixCallBack: FORBIDDEN");

					dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_PLAY_MIX_FORBIDDEN", getErrorMessageFromStatus(status));
				} else {

					if (responseData != null && responseData.set != null) {
						// A usable response resets the flags for the new mix and stores the set as
						// the shared currentPlayer before any track is loaded.
						resetFlags();

						DorbevanApp.getInstance().getAppData().currentPlayer = responseData.set;

						//the response may still come without an audio file, we need to take care of that
						if (responseData.set.track.url == null) {
							Logger.e("AudioController->onPlayMixCallBack: The track is null (response.set.track.url), was this the server sending trash?");
							// Free skip, then a non-skip advance with shouldSkipMixInCaseOfError.
							// If the set has no queued next_track, nextTrack falls through to
							// NextTrackSpecialCallback and asks the server again.
							hasFreeSkip = true;
							nextTrack(false, true);

						} else {
							loadFirstTrackOnMixPlayback(responseData);
						}

					} else {
						Logger.e("AudioController->onPlayMixCallBack: Network Error???");
						// A missing response or set is treated as a network failure, so togglePlay
						// or nextTrack later goes through determineRepeatAction.
						DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
						dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK");
					}

				}

			}
		};

		// Handles the server reply to a next-track or skip request. The reply replaces
		// currentPlayer, applies any skip limit, and then either retries on an empty URL or queues
		// the track after this one.
		onNextTrackCallback = new AjaxCallback<MusicPlayerResponse>() {

			@Override
			public void callback(String url, MusicPlayerResponse responseData, AjaxStatus status) {

				if (responseData != null && responseData.set != null) {
					Logger.e("AudioController->onNextTrackCallback: response OK");
					DorbevanApp.getInstance().getAppData().currentPlayer = responseData.set;

					//if current player set skip_allowed is off, send broadcast that no more skips are allowed
					if (!responseData.set.skip_allowed && responseData.skip_allowed_in_seconds > 0) {
						dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_NO_MORE_SKIPS_ALLOWED");
						DorbevanApp.getInstance().getAppData().currentPlayer.skip_allowed_in_seconds = responseData.skip_allowed_in_seconds;
					}

					if (responseData.set.track.url == null) {
						Logger.e("AudioController->onNextTrackCallback: track url is null!");
						// try to get the next track again, might have been an error on the server trying to get the track
						hasFreeSkip = true;
						// With hasFreeSkip set, this advance is not counted as a user skip, and it
						// promotes whatever next_track the new set carries.
						nextTrack();
					} else {
						// Re-registering refreshes the lockscreen metadata from the new
						// currentPlayer.
						registerMediaButtonEventsForPlayback();
						dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOADED");

						if (DorbevanApp.getInstance().getPlaybackStateMachine().isFail()) {
							// determineRepeatAction may put the state machine's last player back
							// into currentPlayer. queueNextTrack still reads from responseData, so
							// the queued track comes from this reply.
							determineRepeatAction();
						}

						queueNextTrack(responseData);
					}

				} else {
					Logger.e("AudioController->onNextTrackCallback: Response is null. Network Error? Issuing free Skip.");
					hasFreeSkip = true;
					DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
					dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK");
				}

			}
		};

		// On success the smart id is updated only when mix_set is present. The fail flag is
		// cleared before playNextMix, which starts a play-mix request answered by
		// onPlayMixCallback.
		onNextMixCallback = new AjaxCallback<NextMix>() {

			@Override
			public void callback(String url, NextMix responseData, AjaxStatus status) {

				if (responseData != null && responseData.next_mix != null) {

					if (responseData.mix_set != null) {
						DorbevanApp.getInstance().getAppData().currentSmartId = responseData.mix_set.smart_id;
					}

					DorbevanApp.getInstance().getPlaybackStateMachine().setFail(false);
					playNextMix(responseData.next_mix);
					dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_NEW_MIX_LOADED");
				} else {
					Logger.e("AudioController->onNextMixCallback: Response is null (or next mix is null). Network error?");
					DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
					dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK");
				}

			}
		};

	}

	private String getErrorMessageFromStatus(AjaxStatus status) {
		// Parses the status error text as JSON and returns its "notices" string. For example,
		// {"notices":"Unavailable"} gives "Unavailable". An empty value, a missing key or text
		// that is not JSON gives null.
		String errorMessage = null;

		if (status != null) {

			try {
				JSONObject object = new JSONObject(status.getError());
				errorMessage = object.getString("notices");

				if (errorMessage.length() == 0) {
					errorMessage = null;
				}

			} catch (JSONException e) {
				Logger.e("AudioController-> Error parsing Error from AjaxStatus, returning null");
				errorMessage = null;
			}

		}

		return errorMessage;
	}

	private void loadFirstTrackOnMixPlayback(MusicPlayerResponse responseData) {
		// Loads the track, queues the one after it, records it in the tracklist and only then
		// announces the track info, so listeners see a complete state.
		getMusicPlayer().loadFirstTrack(responseData.set.track);
		queueNextTrack(responseData);
		addToTrackList(responseData.set.track);
		dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_INFO_LOADED");
	}

	private void queueNextTrack(MusicPlayerResponse responseData) {

		// Nothing is queued on the last track of a mix or when the server sent no next_track.
		if (!responseData.set.at_last_track && responseData.set.next_track != null) {
			getMusicPlayer().queueTrack(responseData.set.next_track);
		}

	}

	private void addToTrackList(Track currentTrack) {
		Logger.i("AudioController: addToTrackList()");

		// Newest tracks go to index 0. Null tracks are ignored, and a track the list already
		// contains, by its equals, is not added again.
		if (currentTrack != null) {

			if (!DorbevanApp.getInstance().getAppData().currentTracklist.contains(currentTrack)) {
				DorbevanApp.getInstance().getAppData().currentTracklist.add(0, currentTrack);
			} else {
				Logger.d("Adding Track to List failed, the track was already there.");
			}

		}

	}

	/**
	 * Reset some initial values being states
	 */
	private void resetFlags() {
		Logger.i("AudioController: resetFlags()");
		// Clearing the report flag lets the 30000 threshold in onProgress fire again for the new
		// track. The free skip is cleared too.
		DorbevanApp.getInstance().getSetPlaybackManager().currentTrackReported = false;
		isLoadingData = false;
		hasFreeSkip = false;
	}

	/**
	 * Initialize the Audio Manager we use for Audio Focus, Media Button Controls, and Remote Controls
	 */
	private void initAudioManager() {
		Logger.i("##########     INIT AUDIO MANAGER, FOCUS, MEDIA, ETC     ##########");
		// All three of focus, media buttons and the remote control go through this AudioManager,
		// so those methods depend on this running first.
		mAudioManager = (AudioManager) DorbevanApp.getInstance().getSystemService(Context.AUDIO_SERVICE);

		// init audio intents
		mMediaButtonReceiverComponent = new ComponentName(DorbevanApp.getInstance().getApplicationContext(), AudioIntentReceiver.class);

		mDummyAlbumArt = BitmapFactory.decodeResource(DorbevanApp.getInstance().getResources(), R.drawable.default_avatar_max200);

		// From API level 8 focus goes through AudioFocusHelper. Below that there is no helper, so
		// requestAudioFocus and abandonAudioFocus do nothing and the state stays Focused.
		if (Build.VERSION.SDK_INT >= 8) {
			mAudioFocusHelper = new AudioFocusHelper(DorbevanApp.getInstance(), this);
		} else {
			mAudioFocus = AudioFocus.Focused; // no focus feature, so we always
												// "have" audio focus
		}

	}

	public void unregisterMediaButtonsEventsForPlayback() {

		// Does nothing before initAudioManager has built the manager and the receiver component.
		if ((mAudioManager != null) && (mMediaButtonReceiverComponent != null)) {

			MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

		}

	}

	private void registerMediaButtonEventsForPlayback() {

		// Nothing is registered unless the lockscreen widget is enabled in app data.
		if (DorbevanApp.getInstance().getAppData().useLockscreenWidget) {
			Logger.d("Register Remote Control & MediaButton Events");

			MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

			// The client is created and registered when absent, then reused. Every call marks it playing
			// and resets its transport flags.
			if (mRemoteControlClientCompat == null) {

				Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
				i.setComponent(mMediaButtonReceiverComponent);
				// The PendingIntent sends MEDIA_BUTTON to this app's receiver component, so
				// lockscreen buttons arrive there.
				mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(DorbevanApp.getInstance().getApplicationContext(), 0,
						i, 0));

				RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
			}
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

			//make sure the app data and the player are not null before setting the metadata
			if (DorbevanApp.getInstance().getAppData() != null && DorbevanApp.getInstance().getAppData().currentPlayer != null) {
				Player player = DorbevanApp.getInstance().getAppData().currentPlayer;
				// editMetadata(true) starts from empty metadata. Artist, album, title and duration
				// are filled from the current track, with the duration taken from play_duration.
				mRemoteControlClientCompat.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, player.track.performer)
						.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, player.track.release_name)
						.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, player.track.name)
						.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, player.track.play_duration).apply();

			}

		}

	}

	private void abandonAudioFocus() {

		// The state changes only when the helper reports success. Without a helper, it stays
		// Focused.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}

	}

	private void requestAudioFocus() {
		Logger.d("Requesting audio focus");

		// Does nothing when focus is already held or there is no helper. A refused request leaves
		// the state unchanged.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
			Logger.d("\u2026got it");
			mAudioFocus = AudioFocus.Focused;
		}

	}

	public void unregisterRemoteControl(boolean force) {

		// force unregisters even when the widget setting is off. The reference is cleared, so the
		// next registration builds a new client.
		if (DorbevanApp.getInstance().getAppData().useLockscreenWidget || force) {
			Logger.d("Unregister Remote Control & Media Button Events");
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
			mRemoteControlClientCompat = null;
		}

	}

	public boolean isAudioPlaying() {
		return getMusicPlayer() == null ? false : getMusicPlayer().isPlaying();
	}

	private void initLocks() {

		// A full wifi lock and a partial wake lock, both with the same tag, keep the network and
		// the CPU running while audio plays with the screen off.
		wifiLock = ((WifiManager) DorbevanApp.getInstance().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, LOCK_TAG);
		wakeLock = ((PowerManager) DorbevanApp.getInstance().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);

	}

	private void acquireLocks() {

		// The isHeld checks matter because these locks count references by default. Without them,
		// repeated onPlay calls would stack acquisitions that a single release could not undo.
		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

	}

	private void releaseLocks() {

		// Releases only held locks, which matches the single acquire made in acquireLocks.
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

	}

	public void nextMix() {
		// The player is reset before the request. currentMix must be non-null here, because its id
		// is read directly.
		getMusicPlayer().reset();
		DorbevanApp.getInstance().getSetPlaybackManager().getNextMix(DorbevanApp.getInstance().getAppData().currentMix.id, onNextMixCallback);
	}

	public int getCurrentTrackDuration() {
		return (getMusicPlayer() != null) ? getMusicPlayer().getDuration() : 1000;
	}

	public int getCurrentTrackProgress() {
		return (getMusicPlayer() != null) ? getMusicPlayer().getProgress() : 0;
	}

	public boolean isLoadingTrack() {
		return isLoadingData;
	}

	// ==========================================================================
	// Player Controller Actions
	// ==========================================================================
	private void nextTrack(boolean isSkipping, boolean shouldSkipMixInCaseOfError) {
		// Four paths: no currentPlayer, which repeats the last action if failed; a user skip that
		// is not allowed, which only sends an event; a queued next track, which is promoted and
		// followed by a request for the next one; or the last track, which reports it and moves to
		// the next mix. Otherwise the server is asked again for a next track.
		Logger.d("AudioController-> nextTrack: " + Boolean.toString(isSkipping));

		if (DorbevanApp.getInstance().getAppData().currentPlayer == null) {

			if (DorbevanApp.getInstance().getPlaybackStateMachine().isFail()) {
				Logger.d("AudioController->NextTrack stateMachine FAIL!");
				determineRepeatAction();
			} else {
				Logger.i("AudioController-> We don't have a player and we're not in a failure state?");
			}

		} else {

			//a free skip is not counted as a user skip
			if (hasFreeSkip) {
				isSkipping = false;
				hasFreeSkip = false;
				Logger.d("Using free skip");
			}

			// A free skip has already turned isSkipping off, so after an error the user's skip
			// limit does not block the advance.
			if (isSkipping && !DorbevanApp.getInstance().getAppData().currentPlayer.skip_allowed) {
				Logger.d("AUDIO CONTROLLER => dispatching no more skips allowed" + Boolean.toString(isSkipping));
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_NO_MORE_SKIPS_ALLOWED");
			} else if (!DorbevanApp.getInstance().getAppData().currentPlayer.at_last_track && DorbevanApp.getInstance().getAppData().currentPlayer.next_track != null) {
				// Example: with next_track B, skip_allowed true and not at the last track, B
				// becomes the track, next_track becomes null, the player advances and B is
				// recorded. A skip or next request then fills the new next_track through
				// onNextTrackCallback.
				resetFlags();

				//the queued next track becomes the current track
				if (DorbevanApp.getInstance().getAppData().currentPlayer != null && DorbevanApp.getInstance().getAppData().currentPlayer.next_track != null) {
					DorbevanApp.getInstance().getAppData().currentPlayer.track = DorbevanApp.getInstance().getAppData().currentPlayer.next_track;
					DorbevanApp.getInstance().getAppData().currentPlayer.next_track = null;

					// If the promoted track has no URL, currentPlayer is still updated but the
					// player is not advanced, and the server request below still goes out.
					if (DorbevanApp.getInstance().getAppData().currentPlayer.track.url != null) {
						getMusicPlayer().nextTrack();
						addToTrackList(DorbevanApp.getInstance().getAppData().currentPlayer.track);
						dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_INFO_LOADED");
					}

				}

				if (isSkipping) {
					DorbevanApp.getInstance().getSetPlaybackManager().skipTrack(DorbevanApp.getInstance().getAppData().currentMix.id, onNextTrackCallback);
				} else {
					DorbevanApp.getInstance().getSetPlaybackManager().nextTrack(DorbevanApp.getInstance().getAppData().currentMix.id, onNextTrackCallback);
				}

			} else if (DorbevanApp.getInstance().getAppData().currentPlayer.at_last_track) {

				if (isSkipping) {
					// The last track is reported without a callback, because the next step is a
					// whole new mix and not a track response.
					DorbevanApp.getInstance().getSetPlaybackManager().skipTrack(DorbevanApp.getInstance().getAppData().currentMix.id);
				} else {
					DorbevanApp.getInstance().getSetPlaybackManager().nextTrack(DorbevanApp.getInstance().getAppData().currentMix.id);
				}

				DorbevanApp.getInstance().getTracker().nextMix();
				nextMix();
			} else {
				// At this point at_last_track is false and no track is queued.
				// NextTrackSpecialCallback loads the reply as a fresh first track, with a retry
				// limit.
				if (DorbevanApp.getInstance().getAppData().currentPlayer.next_track == null) {
					Logger.d("AudioController says: Next track is null, trying to get a next track.");
					DorbevanApp.getInstance().getSetPlaybackManager().nextTrack(DorbevanApp.getInstance().getAppData().currentMix.id, new NextTrackSpecialCallback());

				} else if (shouldSkipMixInCaseOfError) {
					Logger.d("Next track is not available yet");
					Logger.d("Attempting something");
					DorbevanApp.getInstance().getSetPlaybackManager().nextTrack(DorbevanApp.getInstance().getAppData().currentMix.id, new NextTrackSpecialCallback());
				} else {
					Logger.d("Next track is not available yet and we were not told to skip\u2026 huh?");
				}

			}

		}

	}

	public void fatalError(Intent intent) {
		// The failed action's name arrives in the ACTION_THAT_FAILED extra.
		String lastAction = intent.getStringExtra("ACTION_THAT_FAILED");
		processFatalFail(lastAction);
	}

	private void processFatalFail(String lastAction) {

		// Only skip, next-track and play-mix failures move on. The player is reset, monitored
		// actions are cleared and NEXT_MIX is sent. A null or any other action is ignored.
		if (lastAction != null) {

			if (Actions.SKIP_TRACK.getName().equals(lastAction) || Actions.NEXT_TRACK.getName().equals(lastAction) || Actions.PLAY_MIX.getName().equals(lastAction)) {
				Logger.e("AudioController: Fatal Error, trying to go to a next mix. -> " + lastAction);
				getMusicPlayer().reset();
				DorbevanApp.getInstance().getActionController().removeAllMonitoredActions();
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
			}

		}

	}

	public void playNextMix(Mix mix) {
		Logger.i("AudioController: playNextMix(mix)");
		// currentMix is replaced even when mix is null, and the player is stopped either way, but
		// the play request goes out only for a real mix.
		DorbevanApp.getInstance().getAppData().currentMix = mix;

		if ((mix != null) && (mix.tag_list_cache != null)) {
			// The first tag of the comma-space list is counted. For example, "house, deep, chill"
			// reports "house".
			String[] tags = mix.tag_list_cache.split(", ");
			EventCountManager.get(DorbevanApp.getInstance()).playMix(tags[0]);
		} else {
			// no tags available
			EventCountManager.get(DorbevanApp.getInstance()).playMix(null);
		}

		getMusicPlayer().stop();

		if (mix != null) {
			DorbevanApp.getInstance().getSetPlaybackManager().playMix(mix.id, onPlayMixCallback);
		}

	}

	public void playMix() {
		Logger.i("AudioController: playNextMix()");

		if (getMusicPlayer() != null) {

			// A failure while stopping is only printed, so a broken player cannot prevent a new
			// play request.
			try {
				getMusicPlayer().stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		//taking care of possible null pointer in rare cases
		if (DorbevanApp.getInstance().getSetPlaybackManager() == null) {
			// initPlaybackManager also rebuilds the callbacks, so onPlayMixCallback is set after
			// this runs.
			initPlaybackManager();
		}

		//making sure the app data is not null, then start playing the current mix
		if (DorbevanApp.getInstance().getAppData() != null) {

			if (DorbevanApp.getInstance().getAppData().currentMix != null) {

				if (onPlayMixCallback != null) {
					DorbevanApp.getInstance().getSetPlaybackManager().playMix(DorbevanApp.getInstance().getAppData().currentMix.id, onPlayMixCallback);
				}

			}

		}

	}

	public void nextTrack() {
		// A normal advance, not counted as a user skip.
		nextTrack(false, false);
	}

	public void skipTrack() {
		// Counts as a user skip, so it is blocked when skip_allowed is false, unless a free skip
		// is pending.
		nextTrack(true, false);
	}

	public void handlePhoneCall(Intent intent) {
		// Acts only when the in-call extra is true. Playing audio is paused with FocusLoss as the
		// reason, so focus regain resumes it. Otherwise focus is requested.
		boolean isInCall = intent.getBooleanExtra("com.dorbevan.service.DorbevanService.event.EVENT_INCALL", false);

		if (isInCall) {

			if (isAudioPlaying()) {
				getMusicPlayer().pause();
				mPauseReason = PauseReason.FocusLoss;
			} else {
				requestAudioFocus();
			}

		}

	}

	private void stop() {
		getMusicPlayer().stop();
	}

	public void pause() {
		getMusicPlayer().pause();
	}

	public void silentPause() {
		getMusicPlayer().silentPause();
	}

	public void play() {

		// Without a current mix nothing plays. The call is only logged.
		if (DorbevanApp.getInstance().getAppData().currentMix != null) {
			Logger.i("AudioController->Play(): Current Mix is not null");

			if (getMusicPlayer() != null) {
				Logger.i("AudioController->Play(): musicPlayer is not Null: Playing()");
				getMusicPlayer().play();
			} else {
				Logger.d("AudioController->Play(): Current Player is Null!");
			}

		} else {
			Logger.d("AudioController->Play(): Current Mix is Null");
		}

	}

	public void togglePlay() {

		// In the fail state, or without a mix, the toggle becomes a retry through
		// determineRepeatAction. An IllegalStateException from the player is turned into a service
		// event instead of propagating.
		if (DorbevanApp.getInstance().getAppData().currentMix != null && !DorbevanApp.getInstance().getPlaybackStateMachine().isFail()) {
			Logger.i("AudioController->TogglePlay(): Current Mix is not null, playing? StateMachineFail: " + DorbevanApp.getInstance().getPlaybackStateMachine().isFail());

			try {
				getMusicPlayer().togglePlay();
			} catch (IllegalStateException ill) {
				ill.printStackTrace();
				Logger.e("AudioController -> The Current MediaPlayer is in an illegal state\u2026");
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_PLAYER_ILLEGAL_STATE");

			}

		} else {
			Logger.i("AudioController->TogglePlay(): Current Mix is null or playBack is in Fail state: " + DorbevanApp.getInstance().getPlaybackStateMachine().isFail());
			determineRepeatAction();
		}

	}

	private void determineRepeatAction() {

		//first, set the app data currentmix and player if these were null
		if (DorbevanApp.getInstance().getPlaybackStateMachine().getLastMix() != null) {
			// The state machine's last mix and player are put back into app data first, so the
			// action sent below has a mix to attach.
			DorbevanApp.getInstance().getAppData().currentMix = DorbevanApp.getInstance().getPlaybackStateMachine().getLastMix();
		}

		if (DorbevanApp.getInstance().getPlaybackStateMachine().getLastPlayer() != null) {
			DorbevanApp.getInstance().getAppData().currentPlayer = DorbevanApp.getInstance().getPlaybackStateMachine().getLastPlayer();
		}

		//then make sure what action needs to be repeated based on state machine
		try {

			// START_MIX and TRACK_INFO_LOAD_START repeat START_MIX, while NEW_MIX_LOAD_START and
			// NEXT_MIX repeat NEXT_MIX. Any other value, or an exception such as a null last
			// action, falls back to START_MIX.
			if (DorbevanApp.getInstance().getPlaybackStateMachine().getLastServiceAction().equals("com.dorbevan.service.DorbevanService.action.START_MIX")) {
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.START_MIX");
			} else if (DorbevanApp.getInstance().getPlaybackStateMachine().getLastServiceAction().equals("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START")) {
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.START_MIX");
			} else if (DorbevanApp.getInstance().getPlaybackStateMachine().getLastServiceAction().equals("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START")) {
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.START_MIX");
			} else if (DorbevanApp.getInstance().getPlaybackStateMachine().getLastServiceAction().equals("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START")
					|| DorbevanApp.getInstance().getPlaybackStateMachine().getLastServiceAction().equals("com.dorbevan.service.DorbevanService.action.NEXT_MIX")) {
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
			} else {
				Logger.i("AudioController->Last Service Action at PlaybackStateMachine doesn't match, firing action start mix.");
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.START_MIX");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.i("AudioController->Last Service Action at PlaybackStateMachine might be null, firing action start mix.");
			dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.START_MIX");
		}

	}

	// ==========================================================================
	// Broadcasters to the service
	// ==========================================================================
	private void dispatchBroadcastEvent(String event, String errorMessage) {
		// START_MIX carries the current mix as EXTRA_MIX. The error text is attached only when it
		// is non-null.
		Intent intent = new Intent(DorbevanApp.getInstance(), DorbevanService.class);
		intent.setAction(event);

		if (event.equals("com.dorbevan.service.DorbevanService.action.START_MIX")) {

			if (DorbevanApp.getInstance().getAppData().currentMix != null) {
				intent.putExtra("EXTRA_MIX", DorbevanApp.getInstance().getAppData().currentMix);
			} else {
				Logger.e("AudioController->We're dispatching an ACTION_START_MIX without a mix, this can be bad.");
			}

		}

		if (errorMessage != null) {
			Logger.i("AudioController: Adding Error Message to Intent: " + event + " - " + errorMessage);
			intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
		}

		// Delivered as a service start to DorbevanService, not as a broadcast.
		DorbevanApp.getInstance().startService(intent);
	}

	private void dispatchBroadcastEvent(String event) {
		// The same dispatch without an error message.
		dispatchBroadcastEvent(event, null);
	}

	private void dispatchBroadcastProgressEvent(int progress) {
		// The progress value travels in EXTRA_TRACK_PROGRESS. The buffering event below uses the
		// same key, so the two are told apart only by their action.
		Intent intent = new Intent(DorbevanApp.getInstance(), DorbevanService.class);
		intent.setAction("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_ONPROGRESS");
		intent.putExtra("EXTRA_TRACK_PROGRESS", progress);

		DorbevanApp.getInstance().startService(intent);
	}

	private void dispatchBroadcastBufferingProgressEvent(int progress) {
		// Carries the buffered position computed in onBuffering.
		Intent intent = new Intent(DorbevanApp.getInstance(), DorbevanService.class);
		intent.setAction("com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_BUFFERING");
		intent.putExtra("EXTRA_TRACK_PROGRESS", progress);

		DorbevanApp.getInstance().startService(intent);
	}

	/**
	 * Handles a next-track reply when nothing was queued. A reply with a URL is loaded as a fresh
	 * first track. A null URL is retried once: for example, count 0 becomes 1, which is below 2,
	 * so it retries; a second null URL makes it 2, sends NEXT_MIX and resets the count to 0.
	 */
	private class NextTrackSpecialCallback extends AjaxCallback<MusicPlayerResponse> {

		@Override
		public void callback(String url, MusicPlayerResponse responseData, AjaxStatus status) {

			if (responseData != null && responseData.set != null) {
				Logger.d("AudioController->NextTrackSpecialCallback: response OK");
				DorbevanApp.getInstance().getAppData().currentPlayer = responseData.set;

				if (responseData.set.track.url == null) {
					Logger.e("AudioController->NextTrackSpecialCallback: track url is null! We're going to retry.");
					mNumberOfTimesITriedToGoToTheNextTrackAndFailed++;

					if (mNumberOfTimesITriedToGoToTheNextTrackAndFailed < 2) {
						// try to get the next track again, might have been an error on the server trying to get the track
						hasFreeSkip = true;
						DorbevanApp.getInstance().getSetPlaybackManager()
								.nextTrack(DorbevanApp.getInstance().getAppData().currentMix.id, new NextTrackSpecialCallback());
						return;
					} else {
						Logger.e("AudioController->onNextTrackCallback: have problems getting to the next track, trying next mix!");
						dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
						mNumberOfTimesITriedToGoToTheNextTrackAndFailed = 0;
						return;
					}

				}

				// Reached after a usable URL, so the retry count starts again from 0.
				mNumberOfTimesITriedToGoToTheNextTrackAndFailed = 0;
				// Announces the load and repeats the last action if the fail flag is set, then
				// loads the track and queues the one after it.
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOADED");

				if (DorbevanApp.getInstance().getPlaybackStateMachine().isFail()) {
					determineRepeatAction();
				}

				loadFirstTrackOnMixPlayback(responseData);

			} else {
				Logger.e("AudioController->NextTrackSpecialCallback: Response is null. Network Error? Issuing free Skip.");
				// A missing reply leaves the retry count as it is. It sets a free skip and the
				// fail flag for a later retry.
				hasFreeSkip = true;
				DorbevanApp.getInstance().getPlaybackStateMachine().setFail(true);
				dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK");
			}

		}
	}

}
