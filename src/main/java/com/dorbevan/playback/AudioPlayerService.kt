/*
 * Runs audio playback as an Android service. Intents reaching onStartCommand or onBind go through
 * handleIntent, which reads an integer action type and does one of four things: queues the current
 * track, passes true or false to the player's y method, stops the service, or enters an error
 * state. onCreate builds the player and wires it into playbackManager, the notification manager
 * and mediaSessionConnector. onDestroy detaches those same pieces in reverse roles, releases the
 * player and clears the ad loaders. skipToNext picks among playing a prepared next track, moving
 * to the next mix, or skipping synchronously, based on BasePlaybackManager's player model.
 */
package com.dorbevan.playback

import ad.j_2
import ad.n_2
import ad.o_2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.dorbevan.DorbevanApp
import com.dorbevan.R

import e3.d_2

import java.util.Collections

import jb.b0_2
import jb.d0_2
import jb.i_2
import jb.y0_2
import jb.y_2

import yc.f_2

import zc.p_2

import playback.BasePlaybackManager
import playback.PlaybackApi

import events.PlayStateEvent

import ads.AdCounter

/**
 * The lateinit fields are only assigned in onCreate, so any path that touches them, such as the
 * error branch of handleIntent, needs onCreate to have run first.
 */
class AudioPlayerService : Service() {

  companion object {
    const val NO_ACTION = 0
  }

  /**
   * Has no members of its own, and onBind returns a new instance on every call.
   */
  inner class LocalBinder : Binder()

  /**
   * Scheduled 15 seconds after an error intent and cancelled in onDestroy. When run, it posts a
   * y1.g_2 task built around this service to the main-thread handler.
   */
  inner class ErrorRetryRunnable : Runnable {
    override fun run() {
      handler.post(y1.g_2(this@AudioPlayerService))
    }
  }

  /**
   * Created in onCreate with -1L, -1L and given to the notification manager's s field.
   */
  lateinit var controlDispatcher: i_2
  lateinit var context: Context
  lateinit var handler: Handler
  /**
   * Null before onCreate and after onDestroy; handleIntent ignores every intent while it is null.
   */
  var player: y0_2? = null
  /**
   * Built in onCreate before the player exists. It receives the player through its j field
   * afterwards, and onDestroy empties its loader maps.
   */
  var playbackManager: pb.b_2? = null
  lateinit var playerNotificationManager: f_2
  lateinit var mediaSessionConnector: qb.a_2
  /**
   * There is a single instance, so a second error reposts the same runnable, and one
   * removeCallbacks in onDestroy cancels whatever is pending.
   */
  var errorRetryRunnable = ErrorRetryRunnable()

  /**
   * Set to true by the error action; no shown code sets it back to false.
   */
  var hasError = false

  /**
   * Both branches pass 1 and differ only in the flag, so postPlayStateEvent(false) sends
   * PlayStateEvent(false, 1) to fj.b_2.b().f.
   */
  fun postPlayStateEvent(isPlayWhenReadyOn: Boolean) {
    val event = if (isPlayWhenReadyOn) {
      PlayStateEvent(true, 1)
    } else {
      PlayStateEvent(false, 1)
    }
    fj.b_2.b().f(event)
  }

  /**
   * A missing extra yields -1, which lands in the else branch and is only logged. A null intent or
   * null player does nothing and logs nothing.
   */
  fun handleIntent(intent: Intent?) {
    val player = player
    if (intent != null && player != null) {
      when (intent.getIntExtra("BUNDLE_PLAYBACK_ACTION_TYPE", -1)) {
        0 -> {
          rj.a_2.c.a("handleIntent: BUNDLE_EXTRA_PLAYBACK_ACTION_TYPE -> EXTRA_PLAY")
          // Action 0 does nothing beyond logging when BasePlaybackManager has no current track.
          BasePlaybackManager.getCurrentTrack()?.let { track ->
            player.o(false)
            player.b0(0, Int.MAX_VALUE)
            with(player) {
              val adTag = Uri.parse(getString(R.string.ad_tag_default))
              rj.a_2.c.a("For track ID ${track.id} AdsId: ${
                BasePlaybackManager.mix.hashCode()
              }")
              // The item's a field is the track id as a string, and its b field is the stream URL,
              // or null when the track has none.
              val mediaItem =
                d0_2.c_2().apply {
                  a = track.id.toString()
                  b = track.track_file_stream_url?.let(Uri::parse)

                  val purchasedProductId = DorbevanApp.getInstance().getPrefs()
                    .getString(R.string.prefs_purchased_product_id)

                  // The ad condition holds when subscribed is anything but true (including a null
                  // user) and the purchased product id is null or empty.
                  if (DorbevanApp.getInstance().userManager.currentUser?.subscribed != true && purchasedProductId.isNullOrEmpty()) {
                    // The counter is reset only here. At count 4 it drops to 0 and the item gets
                    // the ad fields; at count 3 the item has no ad fields and the count is left
                    // unchanged.
                    if ((AdCounter.count
                        >= 4)
                    ) {
                      // Listeners without a subscription or purchase get an ad tag once the counter is reached
                      AdCounter.count = 0

                      // For example, a mix hashCode of 1000 and track id 25 give a correlator of
                      // 1025.
                      val correlator = BasePlaybackManager.mix.hashCode() + track.id

                      s = adTag
                      t = correlator
                    }
                  }
                }.a()
              Y(Int.MAX_VALUE, Collections.singletonList(mediaItem))

              // Deliver a message once playback of the last item reaches the track's report delay
              val reportTarget = e3.a_2(this@AudioPlayerService, 0)
              f0()
              val reportMessage = d.Y(reportTarget)
              // For example, a P() of 0 gives a windowIndex of -1, which the check below rejects
              // by throwing b0_2.
              val windowIndex = P() - 1
              val reportDelayMillis = track.reportDelayMillis
              ad.a_2.d(!reportMessage.k)
              // Fails the check when the track's delay equals -9223372036854775807L.
              ad.a_2.a(reportDelayMillis != -9223372036854775807L)
              // For example, when reportMessage.d.q() is false and p() is 3, a windowIndex of 3
              // throws.
              if (windowIndex < 0 || !reportMessage.d.q() && windowIndex >= reportMessage.d.p()) {
                throw b0_2(reportMessage.d, windowIndex, reportDelayMillis)
              }
              // Each field write below is guarded by ad.a_2.d(!reportMessage.k). The whole message
              // is configured (index, delay, main looper, 1413, j) before reportMessage.d() is
              // called.
              reportMessage.h = windowIndex
              reportMessage.i = reportDelayMillis
              val mainLooper = this@AudioPlayerService.mainLooper
              ad.a_2.d(!reportMessage.k)
              reportMessage.g = mainLooper
              reportMessage.e(1413)
              ad.a_2.d(!reportMessage.k)
              reportMessage.j = true
              reportMessage.d()

              c()
              y(true)
            }
          }
        }
        // Acts only when P() equals 1 and a current track exists. Action 3 applies the same test
        // but passes false.
        2 -> {
          if (player.P() == 1 &&
            BasePlaybackManager.getCurrentTrack() != null
          ) {
            this.player?.y(true)
          }
        }
        4 -> stopSelf()
        // The retry runs 15000 ms later. The toast text is empty when the message extra is
        // missing.
        1 -> {
          rj.a_2.c.a("handleIntent: BUNDLE_EXTRA_PLAYBACK_ACTION_TYPE -> EXTRA_ERROR")
          val message = intent.getStringExtra("BUNDLE_EXTRA_ERROR_MESSAGE").orEmpty()
          hasError = true
          handler.postDelayed(errorRetryRunnable, 15000L)
          Toast.makeText(this, message, Toast.LENGTH_LONG).show()
          mediaSessionConnector.c()
          playerNotificationManager.b()
        }
        3 -> {
          if (player.P() == 1 &&
            BasePlaybackManager.getCurrentTrack() != null
          ) {
            this.player?.y(false)
          }
        }
        else -> rj.a_2.c.a("handleIntent: Undefined BUNDLE_EXTRA_PLAYBACK_ACTION_TYPE")
      }
    }
  }

  override fun onCreate() {
    super.onCreate()

    context = this
    // Bound to the main looper, so the error retry and its cancellation run on the main thread.
    handler = Handler(Looper.getMainLooper())

    val imaFactory = pb.b_2.b_3(null)
    val adsConfiguration = pb.c_2.a_2(
      10000L, -1, -1, true, true, -1, null, null, null, null, null, null, null, null,
      false
    )
    playbackManager = pb.b_2(applicationContext, adsConfiguration, imaFactory, null)

    val mediaSourceFactory = lc.f_2(p_2(context), rb.f_2())
    // The factory's d and e fields are set before the builder takes the factory.
    mediaSourceFactory.d = e3.a_2(this, 1)
    mediaSourceFactory.e = e3.b_2()

    val builder = y0_2.b_2(this)
    // Each builder write is guarded by ad.a_2.d(!builder.t). Setting t to true last means any
    // later write would fail that guard.
    ad.a_2.d(!builder.t)
    builder.e = mediaSourceFactory
    ad.a_2.d(!builder.t)
    builder.k = 2
    ad.a_2.d(!builder.t)
    builder.t = true
    val exoPlayer = y0_2(builder)
    player = exoPlayer

    playbackManager?.let {
      // Attaching the player requires both the current thread and the player's d.p to use the main
      // looper.
      ad.a_2.d(Looper.myLooper() == Looper.getMainLooper())
      ad.a_2.d(exoPlayer.d.p == Looper.getMainLooper())
      it.j = exoPlayer
      it.i = true
    }

    // Register a logging listener on the player's analytics collector
    player?.let { p ->
      val trackSelector = player?.let {
        it.f0()
        it.d.e
      }
      val eventLogger = j_2(trackSelector as xc.g_2?)
      val analyticsListeners = p.l.g
      // The logging listener is added only while analyticsListeners.g is false.
      if (!analyticsListeners.g) {
        analyticsListeners.d.add(n_2.c_2(eventLogger))
      }
    }
    player?.C(d_2(this))

    controlDispatcher = i_2(-1L, -1L)

    val descriptionAdapter = e3.e_2(this)
    val notificationListener = e3.f_2(this)
    val customActionReceiver = e3.g_2(this)
    // NotificationChannel exists from API level 26. The channel id matches the one passed to f_2
    // below, and the channel uses low importance.
    if (ad.b0_2.a >= 26) {
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val channelName = context.getString(R.string.app_name)
      notificationManager.createNotificationChannel(
        NotificationChannel("com.dorbevan", channelName, NotificationManager.IMPORTANCE_LOW)
      )
    }
    playerNotificationManager = f_2(
      context,
      "com.dorbevan",
      114,
      descriptionAdapter,
      notificationListener,
      customActionReceiver,
      R.drawable.exo_notification_small_icon,
      R.drawable.exo_notification_play,
      R.drawable.exo_notification_pause,
      R.drawable.exo_notification_stop,
      R.drawable.exo_notification_rewind,
      R.drawable.exo_notification_fastforward,
      R.drawable.exo_notification_previous,
      R.drawable.exo_notification_next,
      null,
      null
    )
    // Each setting is written, and b() called, only when its value actually changes, so unchanged
    // settings cause no extra b() calls.
    with(playerNotificationManager) {
      if (w) {
        w = false
        b()
      }
      if (s !== controlDispatcher) {
        s = controlDispatcher
        b()
      }
      if (!y) {
        y = true
        b()
      }
      if (x) {
        x = false
        b()
      }
      d(this@AudioPlayerService.player)
      val token = BasePlaybackManager.mediaSession.b()
      if (!ad.b0_2.a(v, token)) {
        v = token
        b()
      }
    }

    val connector = qb.a_2(BasePlaybackManager.mediaSession)
    mediaSessionConnector = connector
    // Writes 518L and calls d() only when l differs.
    if (connector.l != 518L) {
      connector.l = 518L
      connector.d()
    }

    // Swaps the queue navigator: the old one is removed from d, and the new one is added only if
    // absent, so d never holds it twice.
    with(mediaSessionConnector) {
      val queueNavigator = e3.c_2(this@AudioPlayerService, BasePlaybackManager.mediaSession)
      val current = k
      if (current !== queueNavigator) {
        if (current != null) {
          d.remove(current)
        }
        k = queueNavigator
        if (!d.contains(queueNavigator)) {
          d.add(queueNavigator)
        }
      }
    }
    // Paired with e(null) in onDestroy.
    mediaSessionConnector.e(player)

    val audioAttributes = lb.d_2(2, 0, 1, 1, null)
    player?.let { p ->
      p.f0()
      // G becomes true at the end of the player release in onDestroy, so these steps are skipped
      // on a released player.
      if (!p.G) {
        // Stores the attributes and notifies p.l and every listener in p.h only when they differ
        // from p.z.
        if (!ad.b0_2.a(p.z, audioAttributes)) {
          p.z = audioAttributes
          p.c0(1, 3, audioAttributes)
          p.o.c(ad.b0_2.s(1))
          p.l.q(audioAttributes)
          for (audioListener in p.h) {
            audioListener.q(audioAttributes)
          }
        }
        p.n.c(audioAttributes)
        // Recomputes the player state from p.l() and p.h() after the new attributes reach p.n.
        val playWhenReady = p.l()
        val playerCommand = p.n.e(playWhenReady, p.h())
        p.e0(playWhenReady, playerCommand, y0_2.a0(playWhenReady, playerCommand))
      }
    }

    player?.let { p ->
      p.f0()
      if (!p.G) {
        // Paired with p.m.a(false) in onDestroy.
        p.m.a(true)
      }
    }
  }

  /**
   * Teardown order: detach the connector and notification, release the player, null it, clear the
   * ad state, then cancel the retry.
   */
  override fun onDestroy() {
    mediaSessionConnector.e(null)
    playerNotificationManager.d(null)
    player?.let { p ->
      p.f0()
      if (ad.b0_2.a < 21) {
        val audioTrack = p.s
        if (audioTrack != null) {
          audioTrack.release()
          p.s = null
        }
      }
      p.m.a(false)
      val streamVolumeManager = p.o
      val volumeReceiver = streamVolumeManager.e
      if (volumeReceiver != null) {
        // A failure to unregister is logged rather than thrown, and the field is cleared either
        // way.
        try {
          streamVolumeManager.a.unregisterReceiver(volumeReceiver)
        } catch (e: RuntimeException) {
          o_2.d("StreamVolumeManager", "Error unregistering stream volume receiver", e)
        }
        streamVolumeManager.e = null
      }
      val wakeLockManager = p.p
      wakeLockManager.d = false
      wakeLockManager.a()
      val wifiLockManager = p.q
      wifiLockManager.d = false
      wifiLockManager.a()
      val audioFocusManager = p.n
      audioFocusManager.c = null
      audioFocusManager.a()

      val exoPlayerImpl = p.d
      val instanceHash = Integer.toHexString(System.identityHashCode(exoPlayerImpl))
      val deviceInfo = ad.b0_2.e
      val registeredModules = synchronized(y_2::class.java) { y_2.b }
      Log.i(
        "ExoPlayerImpl",
        "Release $instanceHash [ExoPlayerLib/2.15.0] [$deviceInfo] [$registeredModules]"
      )

      // Ask the playback thread to release and wait up to its timeout
      val internalPlayer = exoPlayerImpl.h
      // Sends f(7) once, then waits on internalPlayer until z is true or time runs out. Remaining
      // time is recomputed from a fixed deadline, so early wakeups never extend the total: with v
      // 500 and a clock of 1000, the deadline is 1500, and waking at 1200 leaves 300.
      val released = synchronized(internalPlayer) {
        // Counts as released when z is already true or thread i is no longer alive.
        if (!internalPlayer.z && internalPlayer.i.isAlive) {
          internalPlayer.h.f(7)
          var remainingMs = internalPlayer.v
          val deadlineMs = internalPlayer.q.d() + remainingMs
          var wasInterrupted = false
          while (!internalPlayer.z && remainingMs > 0L) {
            try {
              internalPlayer.q.c()
              (internalPlayer as java.lang.Object).wait(remainingMs)
            } catch (e: InterruptedException) {
              wasInterrupted = true
            }
            remainingMs = deadlineMs - internalPlayer.q.d()
          }
          // Restores the interrupt flag that the wait swallowed.
          if (wasInterrupted) {
            Thread.currentThread().interrupt()
          }
          internalPlayer.z
        } else {
          true
        }
      }
      // On timeout, event 11 carrying h2.d_2.p is queued and flushed to exoPlayerImpl.i.
      if (!released) {
        val listeners = exoPlayerImpl.i
        listeners.b(11, h2.d_2.p)
        listeners.a()
      }
      exoPlayerImpl.i.c()
      exoPlayerImpl.f_4.k(null)
      val implAnalyticsCollector = exoPlayerImpl.o
      if (implAnalyticsCollector != null) {
        exoPlayerImpl.q.a(implAnalyticsCollector)
      }
      // D is replaced twice, then its q is copied from s and r is zeroed.
      var playbackInfo = exoPlayerImpl.D.g(1)
      exoPlayerImpl.D = playbackInfo
      playbackInfo = playbackInfo.a(playbackInfo.b)
      exoPlayerImpl.D = playbackInfo
      playbackInfo.q = playbackInfo.s
      exoPlayerImpl.D.r = 0L

      // Records event 1036 with a kb.a_2 event, flushes it to the analytics listeners, then posts
      // a y1.g_2 task to analyticsHandler.
      val analyticsCollector = p.l
      val eventTime = analyticsCollector.l0()
      analyticsCollector.f.put(1036, eventTime)
      val releaseEvent = kb.a_2(eventTime, 1)
      analyticsCollector.f.put(1036, eventTime)
      val analyticsListeners = analyticsCollector.g
      analyticsListeners.b(1036, releaseEvent)
      analyticsListeners.a()
      val analyticsHandler = analyticsCollector.i
      ad.a_2.e(analyticsHandler)
      analyticsHandler.c(y1.g_2(analyticsCollector))

      val surface = p.u
      if (surface != null) {
        surface.release()
        p.u = null
      }
      if (p.F) {
        throw NullPointerException()
      }
      // Setting G true makes the G guards skip on this player.
      p.C = Collections.emptyList()
      p.G = true
    }
    // From here on, handleIntent ignores intents.
    player = null
    // Detaches the ads player when present, then calls b0() on every loader in f and e before
    // clearing both maps.
    playbackManager?.let { manager ->
      val adsPlayer = manager.l
      if (adsPlayer != null) {
        adsPlayer.g(manager)
        manager.l = null
        manager.J()
      }
      manager.j = null
      for (adTagLoader in manager.f.values) {
        adTagLoader.b0()
      }
      manager.f.clear()
      for (adTagLoader in manager.e.values) {
        adTagLoader.b0()
      }
      manager.e.clear()
    }
    // Stops a pending retry from running after the service is gone.
    handler.removeCallbacks(errorRetryRunnable)
    super.onDestroy()
  }

  fun skipToNext() {
    with(BasePlaybackManager) {
      // When skipping is not allowed, the next mix is requested from the current player model, if
      // any.
      if (canSkip()) {
        if (playerModel?.next_track != null) {
          rj.a_2.c.a(
            "we have the next track ready so we'll just play that (%s) and perform a skip asynchronously",
            playerModel?.next_track?.name
          )
          playNextTrack()
          // Playing the next track first keeps playback immediate. If next_track is null
          // afterwards, a skip is sent asynchronously; the !! throws if playerModel itself is null
          // by then.
          playerModel!!.next_track ?: run {
            with(mixState) {
              // The request goes out only when the mix, playToken and user token are all present;
              // otherwise nothing is sent.
              if (getMix() != null && playToken != null && getUserToken() != null) {
                getMix()?.let { mix ->
                  playToken?.let { playToken ->
                    getUserToken()?.let { userToken ->
                      disposables.b(
                        PlaybackApi.skip(
                          mix.id,
                          playToken,
                          userToken
                        ).f(y1.c_2.g, h2.b_2.f)
                      )
                    }
                  }
                }
              }
            }
          }
        } else {
          // Either flag moves straight to the next mix.
          if (playerModel?.at_end == true ||
            playerModel?.at_last_track == true
          ) {
            rj.a_2.c.a("we're at the last track so we'll go to the next mix")
            with(mixState) {
              if (getMix() != null && playToken != null && getUserToken() != null) {
                getMix()?.let { mix ->
                  playToken?.let { playToken ->
                    getUserToken()?.let { userToken ->
                      PlaybackApi.nextMix(mix.id, playToken, userToken).f(f3.a_2.e, h2.e_2.f_4)
                    }
                  }
                }
              }
            }
          } else {
            // Falls back to a blocking skip followed by a state update.
            rj.a_2.c.a("we don't have the next track so we'll go skip it synchronously")
            skipTrack()
            updateState()
          }
        }
      } else {
        playerModel?.let { player ->
          playNextMix(nextMixRequest(player))
        }
      }
    }
  }

  /**
   * Binding also carries an action, so the binding intent is handled before the binder is
   * returned.
   */
  override fun onBind(intent: Intent?): IBinder? {
    handleIntent(intent)
    return LocalBinder()
  }

  /**
   * START_NOT_STICKY: the system does not recreate the service with a null intent after killing
   * it.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    handleIntent(intent)
    return START_NOT_STICKY
  }

}
