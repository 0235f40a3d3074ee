/*
 * Shows a mini player bar that mirrors the media controller's current track: title and artist
 * text, a play, pause or buffering flipper, a progress bar driven by a repeating main-thread
 * ticker, and cover art with a blurred background built from the current mix's cover urls. The
 * host must call setNavigation and setLifecycle first, since updateVisibility reads the
 * NavController and the lifecycle drives registration. onResume registers the controller callback
 * and event bus subscriptions, then pushes the controller's current metadata through
 * updateFromMetadata, and onPause undoes both registrations. PlayerStore supplies the current mix,
 * track and auto skip flag read here.
 */
package com.dorbevan.view.player

import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.navigation.NavController

import com.dorbevan.DorbevanApp
import com.dorbevan.R
import com.dorbevan.model.v2.CoverUrls
import com.dorbevan.model.v2.Mix
import com.facebook.drawee.view.SimpleDraweeView

import playerview.ButtonClickListener
import playerview.ControllerCallback
import playerview.FadeListener
import playerview.MusicControllerCallback
import playerview.ProgressTicker

import playback.PlaybackManager

import org.greenrobot.eventbus.ThreadMode

import imaging.BlurFilter
import imaging.ImgixImage
import imaging.ImgixUrl

import services.PlaybackService
import store.PlayerStore
import bus.EventBusHelper
import favorites.FavoriteChangedEvent
import favorites.FavoriteSyncEvent
import mixes.MixShowEvent
import logging.Logger
import refresh.RefreshEvent
import fonts.FontUtils

class MusicPlayerView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs, 0), LifecycleObserver {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * c() is called on this in onDestroy; getDisposables hands the same instance to callers.
     */
    private val disposables = oh.a_2()
    private lateinit var navController: NavController
    private val app = DorbevanApp.getInstance()
    private val service = PlaybackService()

    private lateinit var mCallback: ControllerCallback
    private var autoSkipHandler: Handler? = null
    /**
     * A single shared Runnable, created with code 0, so removeCallbacks in startProgressUpdates
     * drops every pending post of it; AutoSkipTask posts a separate ticker built with code 1.
     */
    private val progressTicker: Runnable = ProgressTicker(this, 0)
    /**
     * Main-looper handler for the progress ticker and the deferred work in showMixUI; onDestroy
     * clears all of its callbacks and messages.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so a running fade can be cancelled before another starts, which stops two alpha
     * animations from competing over draggableLayout.
     */
    private var fadeAnimator: ObjectAnimator? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var favButton: ImageButton
    private lateinit var trackNameView: TextView
    private lateinit var artistNameView: TextView
    private lateinit var mixAvatar: SimpleDraweeView
    private lateinit var fancyBackground: SimpleDraweeView
    private lateinit var skipButton: ImageButton
    private lateinit var draggableLayout: View
    private lateinit var playPauseFlipper: ViewFlipper
    private val playbackUIController = DorbevanApp.getInstance().getPlaybackUiController()
    private val playbackManager: PlaybackManager
    private var autoSkipTask: AutoSkipTask? = null

    init {
        DorbevanApp.getInstance().getUserManager()
        playbackManager = DorbevanApp.getInstance().getPlaybackManager()
        // Inflating into this view with attachToRoot true must come before the findViewById calls
        // below, which would otherwise return null.
        LayoutInflater.from(context).inflate(R.layout.view_music_player, this, true)
        mCallback = MusicControllerCallback(this, context)
        autoSkipTask = AutoSkipTask()
        val pauseButton = findViewById<ImageButton>(R.id.player_pause_button)
        val playButton = findViewById<ImageButton>(R.id.player_play_button)
        playPauseFlipper = findViewById(R.id.player_play_pause_button)
        // Keeps the flipper on whichever child updateFlipperState selects instead of cycling
        // through its children.
        playPauseFlipper.stopFlipping()
        progressBar = findViewById(R.id.player_progress_bar)
        favButton = findViewById(R.id.track_fav_button)
        trackNameView = findViewById(R.id.player_track_name)
        artistNameView = findViewById(R.id.player_track_artist_name)
        mixAvatar = findViewById(R.id.player_mix_avatar)
        fancyBackground = findViewById(R.id.player_fancy_background)
        skipButton = findViewById(R.id.player_skip_button)
        draggableLayout = findViewById(R.id.player_draggable_layout)
        FontUtils.applyFont(FontUtils.FontWeight.BOLD, trackNameView)
        FontUtils.applyFont(FontUtils.FontWeight.REGULAR, artistNameView)
        // Each clickable view gets a ButtonClickListener with a distinct code; the skip button's
        // listener is later swapped for code 7 in scheduleAutoSkip and code 8 in showMixUI.
        pauseButton.setOnClickListener(ButtonClickListener(this, 0))
        playButton.setOnClickListener(ButtonClickListener(this, 1))
        favButton.setOnClickListener(ButtonClickListener(this, 2))
        mixAvatar.setOnClickListener(ButtonClickListener(this, 3))
        skipButton.setOnClickListener(ButtonClickListener(this, 4))

        // If the layout sets marquee ellipsizing, these TextViews only scroll long text while
        // selected.
        trackNameView.isSelected = true
        artistNameView.isSelected = true
        trackNameView.setOnClickListener(ButtonClickListener(this, 5))
        artistNameView.setOnClickListener(ButtonClickListener(this, 6))

    }

    fun getDisposables(): oh.a_2 {
        return disposables
    }

    fun getMApp(): DorbevanApp {
        return app
    }

    fun getService(): PlaybackService {
        return service
    }

    fun setLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    fun setNavigation(navController: NavController) {
        this.navController = navController
    }

    // Fades the track info out and back in when the playing track changes.
    private fun animateTrackInfo(metadata: MediaMetadataCompat?) {
        if (metadata != null && metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) != null) {
            // When neither view holds text, the layout is hidden at once, filled in, and then
            // faded from alpha 0 to 1 over 250 ms.
            if (trackNameView.text == null && artistNameView.text == null) {
                fadeAnimator?.cancel()
                draggableLayout.alpha = 0F
                setTrackInfo(metadata)
                fadeAnimator = ObjectAnimator.ofFloat(draggableLayout, "alpha", 1F)
                fadeAnimator!!.duration = 250
            } else {
                val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                // If the shown title and artist already match the metadata, the method returns
                // without starting an animation.
                if (trackNameView.text == title && artistNameView.text == artist
                    || trackNameView.text != null && artistNameView.text != null
                    && trackNameView.text == title && artistNameView.text == artist
                ) {
                    return
                }
                fadeAnimator?.cancel()
                fadeAnimator = ObjectAnimator.ofFloat(draggableLayout, "alpha", 0F)
                fadeAnimator!!.duration = 250
                // The fade-out runs to alpha 0 over 250 ms, and FadeListener is handed the new
                // metadata together with this view.
                fadeAnimator!!.addListener(FadeListener(this, metadata))
            }
            // A single start call covers both branches; the outer guard means metadata without a
            // title never animates.
            fadeAnimator!!.start()
        }
    }

    private fun setTrackInfo(metadata: MediaMetadataCompat?) {
        if (metadata == null || metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) == null) {
            // Do nothing if there's no metadata yet.
            return
        }
        // Text is written only when the shown value differs from the metadata, so an unchanged
        // title or artist is left alone.
        if (trackNameView.text == null || trackNameView.getText() != metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)) {
            trackNameView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        }
        if (artistNameView.text == null || artistNameView.getText() != metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
            artistNameView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        }
        // Set the max after track duration for progress bar.
        setTrackMaxDurationBar(metadata)
        updateFavoriteState()
    }

    private fun setTrackMaxDurationBar(metadata: MediaMetadataCompat?) {
        if (metadata == null || metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) == null) {
            // Do nothing if there's no metadata yet.
            return
        }
        val extras = metadata.bundle
        // A missing key yields 0, which leaves the bar's max at 0; the Long is narrowed with toInt
        // before it becomes the max.
        val duration = extras.getLong("key_duration_track", 0L)
        progressBar.max = duration.toInt()
    }

    fun updateFromMetadata(metaData: MediaMetadataCompat) {
        // The text and duration updates need a title, but the flipper, cover art, progress and
        // auto skip steps below run either way.
        if (metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE) != null) {
            updateFavoriteState()
            if (trackNameView.text == null || trackNameView.getText() != metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE)) {
                trackNameView.setText(metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
            }
            if (artistNameView.text == null || artistNameView.getText() != metaData.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
                artistNameView.setText(metaData.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
            }
            setTrackMaxDurationBar(metaData)
        }
        // The controller may report no playback state yet, in which case the flipper is left
        // unchanged and updateProgress returns early.
        val pbState: PlaybackStateCompat? = playbackUIController.getMediaController().playbackState
        if (pbState != null) {
            updateFlipperState(pbState)
        }
        // Cover art comes from PlayerStore.currentMix rather than from the metadata; a null mix
        // leaves the images untouched.
        loadCoverArt(PlayerStore.currentMix)
        // While playing, the repeating ticker is started; in any other state, including a null
        // state, the bar is set once.
        if (pbState?.state == PlaybackStateCompat.STATE_PLAYING) {
            startProgressUpdates()
        } else {
            updateProgress()
        }
        // Auto skip is scheduled only when PlayerStore.canAutoSkip() returns false.
        if (!PlayerStore.canAutoSkip()) {
            scheduleAutoSkip()
        }

    }


    fun startProgressUpdates() {
        // Start rate updates in the handler.
        handler.removeCallbacks(progressTicker)
        handler.post(progressTicker)
        // Update once a second.
        handler.postDelayed(progressTicker, 1000)
    }

    fun updateVisibility(newMetaData: Boolean) {
        //Allows the PlayerView to be invisible on the settings, about and search screens
        var isNowPlaying = false
        // If setNavigation was never called, reading the lateinit navController throws; a null
        // destination or label leaves isNowPlaying false.
        navController.currentDestination?.label?.let {
            if (it == "fragment_settings" ||
                it == "AboutFragment" ||
                it == "fragment_search_v2"
            ) {
                isNowPlaying = false
            } else {
                isNowPlaying = true
            }
        }

        var trackUrl = false
        if (newMetaData && isNowPlaying) {
            // The bar only shows when the metadata is new, the destination is not excluded, and
            // the player holds a track.
            trackUrl = PlayerStore.player?.track != null
        }

        if (trackUrl) {
            // Showing sets VISIBLE and slides to translationY 0 over 150 ms; hiding slides down by
            // the view's height with the default duration and does not change visibility.
            visibility = View.VISIBLE
            canAnimate()
            animate().setDuration(150).translationY(0F)
        } else {
            canAnimate()
            animate().translationY(height.toFloat())
        }
    }

    fun updateFavoriteState() {
        // The button is activated only for a logged-in user whose current track has
        // faved_by_current_user set; any other case clears it.
        if (DorbevanApp.getInstance().userServices.loggedIn) {
            val track = PlayerStore.currentTrack()
            if (track != null && track.faved_by_current_user) {
                favButton.isActivated = true
            } else {
                clearFavoriteState()
            }
        } else {
            clearFavoriteState()
        }

        // A FavoriteChangedEvent is created and passed to f(...) on every call, whatever the
        // favorite state turned out to be.
        val favoriteChangedEvent = FavoriteChangedEvent()
        fj.b_2.b().f(favoriteChangedEvent)
    }

    fun loadCoverArt(mix: Mix?) {
        // A null mix does nothing, but a mix whose cover_urls is null throws at the !! below.
        mix?.let {
            val coverUrls: CoverUrls = mix.cover_urls!!
            if (coverUrls.cropped_imgix_url != null) {
                // The placeholder is set before any url is built, so it stays visible if building
                // the url fails.
                mixAvatar.setActualImageResource(R.drawable.mix_art_placeholder)
                val coverImage: ImgixImage? = mix.cover_urls
                var imgix: ImgixUrl? = null
                var metrics: DisplayMetrics? = null
                try {
                    metrics = context.resources.displayMetrics
                } catch (e: RuntimeException) {
                    // Without display metrics the url is built with the builder's defaults.
                }
                if (coverImage != null) {
                    try {
                        val builder = ImgixUrl.Builder(metrics)
                        builder.url = coverImage.imgixUrl
                        builder.animated = coverImage.isImageAnimated
                        val croppedImgixSize = coverImage.croppedImgixSize
                        // The cropped size only lowers the limit: with croppedImgixSize 300 and a
                        // builder maxSize of 1000 the limit becomes 300, while 0 or any value at
                        // or above maxSize keeps the default.
                        if (croppedImgixSize > 0 && croppedImgixSize < builder.maxSize) {
                            builder.maxSize = croppedImgixSize
                        }
                        // The avatar url asks for a 100 by 100 image.
                        builder.width = 100
                        builder.height = 100
                        imgix = builder.build()
                    } catch (e: RuntimeException) {
                        // No cover art is loaded when the url can't be built.
                    }
                }
                if (imgix != null) {
                    // Each view's previous controller is given to its new builder before the new
                    // controller is assigned.
                    val avatarBuilder: x8.c_2 = s8.b_2.a().e(Uri.parse(imgix.toString()))
                    avatarBuilder.g = false
                    avatarBuilder.h = mixAvatar.controller
                    val controller: x8.b_2 = avatarBuilder.a()
                    mixAvatar.controller = controller
                    // The background image comes from imgix.backgroundUrl() and is blurred through
                    // BlurFilter with a value of 20 before it is shown behind the bar.
                    val requestBuilder: da.c_2 = da.c_2.c(Uri.parse(imgix.backgroundUrl().toString()))
                    requestBuilder.j = BlurFilter(context, 20)
                    val imageRequest: da.b_2 = requestBuilder.a()
                    val backgroundBuilder: x8.c_2 = s8.b_2.a()
                    backgroundBuilder.e = imageRequest
                    backgroundBuilder.h = fancyBackground.controller
                    val blurredController = backgroundBuilder.a() as s8.c_2
                    fancyBackground.controller = blurredController
                }
            }
        }

    }

    fun updateFlipperState(pbState: PlaybackStateCompat) {
        // Child 1 is shown while playing, 0 while paused, and 2 while buffering or connecting; any
        // other state, such as stopped or error, leaves the flipper unchanged.
        when (pbState.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                if (playPauseFlipper.displayedChild != 1) {
                    playPauseFlipper.displayedChild = 1
                }
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                if (playPauseFlipper.displayedChild == 0) {
                    return
                }
                playPauseFlipper.displayedChild =
                    0 //only change mode in animation if we are going to the other mode
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                if (playPauseFlipper.displayedChild != 2) {
                    playPauseFlipper.displayedChild = 2
                }
            }
            PlaybackStateCompat.STATE_CONNECTING -> {
                if (playPauseFlipper.displayedChild != 2) {
                    playPauseFlipper.displayedChild = 2
                }
            }
        }
    }

    fun updateProgress() {
        // Returns with no change when the controller has no playback state.
        val playbackState: PlaybackStateCompat = playbackUIController.getMediaController().playbackState ?: return
        //        Use PlaybackState for current position.
        //        When playing, the position increments automatically, so update the progress bar delayed.
        var currentPosition: Long = playbackState.position
        if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
            // The track is playing. Calculate the new position using last update time and,
//          playback speed.
            val timeDelta: Long = SystemClock.elapsedRealtime() - playbackState.lastPositionUpdateTime
            // For example, a position of 10000 reported 2000 ms earlier at speed 1.0 gives 10000 +
            // 2000 × 1.0 = 12000.
            currentPosition += (timeDelta.toInt() * playbackState.playbackSpeed).toLong()
            //Post the progress ticker again one second later.
            handler.postDelayed(progressTicker, 1000)
        }
        // When not playing, the stored position is used as is and no further tick is posted, which
        // ends the loop.
        progressBar.progress = currentPosition.toInt()
    }

    // Turns the skip button into a next mix button and runs the auto skip task after 15 seconds.
    fun scheduleAutoSkip() {
        skipButton.setImageResource(R.drawable.next_mix_button)
        skipButton.setEnabled(true)
        skipButton.setOnClickListener(ButtonClickListener(this, 7))
        // Removing the task from the previous handler before replacing it keeps at most one auto
        // skip pending.
        autoSkipHandler?.removeCallbacks(autoSkipTask)
        autoSkipHandler = Handler(Looper.getMainLooper())
        // The task runs 15000 ms after the most recent call.
        autoSkipHandler!!.postDelayed(autoSkipTask, 15000)
    }

    fun clearFavoriteState() {
        favButton.isActivated = false
    }

    /**
     * Called when the observed lifecycle is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Clearing the handler stops the progress loop, and the pending auto skip is cancelled so
        // neither runs after the view's lifecycle ends.
        disposables.c()
        handler.removeCallbacksAndMessages(null)
        autoSkipHandler?.removeCallbacks(autoSkipTask)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Reverses onResume so no events or controller callbacks reach the view while its
        // lifecycle is paused.
        EventBusHelper.unregister(this)
        val mediaController = DorbevanApp.getInstance().getPlaybackUiController().getMediaController()
        val controllerCallback = mCallback
        mediaController.unregisterCallback(controllerCallback)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        EventBusHelper.register(this)
        val mediaController = DorbevanApp.getInstance().getPlaybackUiController().getMediaController()
        val controllerCallback = mCallback
        mediaController.registerCallback(controllerCallback)
        // Reads the metadata the controller already holds so the view refreshes right away instead
        // of waiting for the next callback; null metadata leaves it as it was.
        val metaData = playbackUIController.getMediaController().getMetadata()
        if (metaData != null) {
            updateFromMetadata(metaData)
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun showMixUI(event: MixShowEvent) {
        val currentMix = PlayerStore.currentMix
        if (currentMix == null) {
            Logger.log("Can't show mix ui because there is no current mix")
        } else {
            // Although the subscriber already runs on the main thread, the work is posted to run
            // on a later pass of the main looper.
            handler.post {
                loadCoverArt(currentMix)
                updateVisibility(true)
                val mediaController = playbackUIController.getMediaController()
                setTrackMaxDurationBar(mediaController.metadata)
                val playbackState = mediaController.playbackState
                if (playbackState != null) {
                    // The buffered position is shown as the bar's secondary progress.
                    progressBar.secondaryProgress = playbackState.bufferedPosition.toInt()
                }
                // Restores the regular skip image and listener code 8, undoing what
                // scheduleAutoSkip set, and cancels any pending auto skip.
                skipButton.setImageResource(R.drawable.skip_button)
                skipButton.setOnClickListener(ButtonClickListener(this, 8))
                // Text is set to empty strings, not null, before the new track's metadata arrives.
                trackNameView.text = ""
                artistNameView.text = ""
                if (autoSkipHandler != null && autoSkipTask != null) {
                    autoSkipHandler!!.removeCallbacks(autoSkipTask)
                }
                // The fade to alpha 0 over 250 ms only happens when an earlier fade has already
                // been created.
                if (fadeAnimator != null) {
                    fadeAnimator!!.cancel()
                    fadeAnimator = ObjectAnimator.ofFloat(draggableLayout, "alpha", 0F)
                    fadeAnimator!!.duration = 250
                    fadeAnimator!!.start()
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUI(event: RefreshEvent) {
        // Lets other code force the same refresh that onResume performs, using the controller's
        // current metadata.
        val metaData = playbackUIController.getMediaController().getMetadata()
        if (metaData != null) {
            updateFromMetadata(metaData)
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun syncFavoriteTrack(event: FavoriteSyncEvent) {
        // Re-reads the favorite state for the current track, which also posts a new
        // FavoriteChangedEvent.
        updateFavoriteState()
    }

    /**
     * Posted on autoSkipHandler by scheduleAutoSkip; when it runs it posts a ProgressTicker built
     * with code 1 onto the main handler.
     */
    inner class AutoSkipTask : Runnable {
        override fun run() {
            this@MusicPlayerView.handler.post(ProgressTicker(this@MusicPlayerView, 1))
        }

    }
}
