/*
 * Runs as a started, unbound Android service between the app's audio controller and the rest of
 * the app. Intents arriving in onStartCommand are either commands, which are mostly forwarded to
 * the audio controller reached through DorbevanApp, or internal status actions, which are
 * re-broadcast as event intents with extras read from shared app data. Alongside those broadcasts
 * it keeps one foreground status-bar notification, held in currentTrackNotification and
 * notificationContentView and posted under TRACK_NOTIFICATION_ID, whose buttons send commands back
 * into this same service. Network failures swap that notification for an error notice that a
 * Handler removes after thirty minutes unless a track-notification rebuild cancels the timeout
 * first. Cover art is fetched on a background thread, and when it arrives for the still-current
 * mix the notification is rebuilt with it.
 */
package com.dorbevan.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.manager.EventCountManager;
import com.dorbevan.model.Mix;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.util.Logger;

public class DorbevanService extends Service {

   /**
    * Every startForeground call uses this one id, so each rebuilt or edited notification replaces
    * the entry already in the status bar instead of adding a second one.
    */
   public static final int TRACK_NOTIFICATION_ID = 787887888;
   /**
    * Delay for the error-notice timeout in milliseconds: 30 minutes × 60 seconds × 1000 ms =
    * 1,800,000.
    */
   protected static final int THIRTY_MINUTES = 1800000;
   /**
    * Static so other code can read it without a reference to the service; it is set true on every
    * onStartCommand and cleared by shutDown and by the STOP_SERVICE command.
    */
   public static boolean started = false; //  Store whether or not the service is active
   /**
    * Boolean extra key on pause intents; when true, the pause is first reported to the sleeper
    * manager.
    */
   public static final String EVENT_TRIGGERED_BY_ALARM = "EVENT_TRIGGERED_BY_ALARM";

   private RemoteViews notificationContentView;
   /**
    * Set when an error notice is requested and cleared when a track notification is rebuilt; while
    * set, INTERNAL_AUDIO_PLAY and a track load rebuild the notification instead of reusing the
    * current one.
    */
   private boolean errorNotificationHasBeenShown = false;
   /**
    * One builder shared by every notification this service builds, so settings made for one build,
    * such as the delete intent, stay on it until a later build overwrites them.
    */
   private NotificationCompat.Builder notificationBuilder;
   /**
    * Created afresh for each error notice; it stays null until the first one, which is why
    * stopHandlerCallbacks checks it.
    */
   private Handler mErrorNotificationRemoveHandler;
   /**
    * A single instance, so removeCallbacks can find and cancel exactly the timeout that
    * postDelayed queued.
    */
   private ErrorNotificationRemoveRunnable mErrorNotificationRemoveRunnable = new ErrorNotificationRemoveRunnable();

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null means the service cannot be bound; it is driven only through start intents.
      return null;
   }

   @Override
   public void onCreate() {
      Logger.i("##########     SERVICE CREATED      ##########");
      super.onCreate();
      // The builder is made once per service instance and reused by every later notification
      // build.
      if (notificationBuilder == null) notificationBuilder = new NotificationCompat.Builder(this);
   }

   @Override
   public void onTaskRemoved(Intent rootIntent) {
      Logger.i("Service: onTaskRemoved()");
      // The UI is told to reset and that the service is stopping before the notification and timer
      // are torn down.
      dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT");
      dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.SERVICE_STOPPED");
      shutDown();
      super.onTaskRemoved(rootIntent);
      stopSelf();
   }

   @Override
   public void onDestroy() {
      Logger.d("Service: OnDestroy()");
      // Also reached after stopSelf from onTaskRemoved or STOP_SERVICE, so the reset broadcast and
      // shutDown can run a second time here.
      dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT");
      shutDown();
      super.onDestroy();
   }

   /**
    * Shared teardown: the foreground notification is removed, any pending error timeout is
    * cancelled and the static flag is cleared.
    */
   private void shutDown() {
      removeTrackNotification(); // Removes the persistent player notification from status area.
      stopHandlerCallbacks();
      started = false; // Service is considered stopped
   }

   private void stopHandlerCallbacks() {
      // Before the first error notice no handler exists, so there is nothing to cancel.
      if (mErrorNotificationRemoveHandler != null && mErrorNotificationRemoveRunnable != null) {
         mErrorNotificationRemoveHandler.removeCallbacks(mErrorNotificationRemoveRunnable);
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {

      // Remember that the service has been started (running)
      started = true;

      // If we have been given a legitimate intent, decide what to do
      if (intent != null) {
         // The progress action is handled first and ends the dispatch there, because it is the
         // only action execProgress accepts.
         final String action = intent.getAction();
         // First eXec Progress Updates
         if (!execProgress(intent, action)) {
            // If it's not progress, perform the event
            execAudioActions(intent, action);
            // Every other action goes to both dispatchers; command names (action.X) and internal
            // names (action.INTERNAL_X) never overlap, so at most one branch runs and an unknown
            // action does nothing.
            execAudioControllerActions(intent, action);
         }
      }

      // START_STICKY asks the system to recreate the service after it is killed, in which case
      // onStartCommand can receive a null intent; the null check above then leaves only the
      // started flag set.
      return START_STICKY;  // Keeps service loaded until we manually stop STICKY
   }

   /**
    * Returns true only for the progress tick, which is re-broadcast at once; for example an extra
    * of 42 goes out as TRACK_ONPROGRESS carrying 42, and a missing extra as 0.
    */
   private boolean execProgress(final Intent intent, final String action) {
      boolean res = false;
      if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_ONPROGRESS")) {
         dispatchBroadcastProgressEvent(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
         res=true;
      }
      return res;
   }

   /**
    * Turns INTERNAL_ status actions into public event broadcasts and, for playback and error
    * states, updates the status-bar notification to match.
    */
   private void execAudioControllerActions(final Intent intent, final String action) {
      if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_ONPROGRESS")) {
         dispatchBroadcastProgressEvent(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOAD_START")) {
         // Starting to load track audio
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOAD_START");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_INFO_LOAD_START")) {
         // Starting to load track info
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_AUDIO_LOADED")) {
         // Track audio has loaded
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED");
         // The broadcast carrying the track duration goes out first; the notification is then
         // refreshed to the new track, or rebuilt if an error notice was showing.
         updateTrackInfoNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_COMPLETE")) {
         // Track has reached the end
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.TRACK_COMPLETE");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_TRACK_INFO_LOADED")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_PLAY_MIX_FORBIDDEN")) {
         // We're not allowed to play the mix
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.FORBIDDEN_TO_PLAY_MIX", intent.getStringExtra("EXTRA_ERROR_MESSAGE"));
         // A refused mix is shown in the notification the same way as running out of skips: skip
         // button hidden, next-mix button shown.
         noMoreSkipsNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_NO_MORE_SKIPS_ALLOWED")) {
         // We know that we can't skip, tell the app and update the notification buttons
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.NO_MORE_SKIPS");
         noMoreSkipsNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_NEW_MIX_LOAD_START")) {
         // Starting to load mix info, relay it up
         removeTrackNotification(); // Hide notification
         // The old track's notification is removed before the load is announced; because
         // currentTrackNotification is then null, the next INTERNAL_AUDIO_PLAY builds a new one.
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_NEW_MIX_LOADED")) {
         // Mix info all loaded
         removeTrackNotification(); // Hide notification
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_PLAY")) {
         // A kept notification is re-shown with the pause button only when no error notice is
         // active; otherwise a new track notification is built, which also clears the error state
         // and its timeout.
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.AUDIO_PLAY");
         // Show notification in statusbar
         if (currentTrackNotification != null && !errorNotificationHasBeenShown) {
            // Re-show notification if we have it, might have been hidden
            showTrackNotification();
         } else {
            // Create notification if we don't
            createTrackNotification();
         }
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_PAUSE")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.AUDIO_PAUSE");
         // Shows the play button in place of pause; on SDK 14 and up the service also leaves the
         // foreground while keeping the notification.
         pauseNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_AUDIO_STOP")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.AUDIO_STOP");
         // Stop is shown in the notification exactly like pause.
         pauseNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_NETWORK")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_AUDIO");
         // Audio network and file errors both replace the track notification with the error notice
         // and start its thirty-minute timeout.
         showErrorNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_AUDIO_FILE")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.ERROR_AUDIO_FILE");
         showErrorNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_ERROR_PRELOADING_AUDIO_FILE")) {
         // A failed preload is only broadcast; the current notification is left as it is.
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.PRELOAD_TRACK_NETWORK_ERROR");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_BUFFERING")) {
         // Buffering reuses the EXTRA_TRACK_PROGRESS key but goes out as its own buffering event.
         dispatchBroadcastBufferingProgressEvent(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_ACTION_PLAYER_ILLEGAL_STATE")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.ERROR_PLAYER_ILLEGAL_STATE");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.INTERNAL_PRELOADING_FINISHED")) {
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.AUDIO_PRELOAD_FINISHED");
      }
   }

   /**
    * Handles commands sent to the service, including those the notification buttons fire through
    * setNotificationListener, mostly by forwarding them to the audio controller.
    */
   private void execAudioActions(final Intent intent, final String action) {
      if (action.equals("com.dorbevan.service.DorbevanService.action.AUDIO_PLAY")) {
         play();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.LOGGING_OUT")) {
         // On logout playback is paused, or the players shut down if the intent asks for it, and
         // the notification is removed so no player controls stay visible.
         pause(intent);
         // We're losing our account
         removeTrackNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE")) {
         pause(intent);
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY")) {
         togglePlay();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.TRACK_SKIP")) {
         skipTrack();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.NEXT_MIX")) {
         // The notification is removed before the next mix is requested, so the old track's
         // controls are not shown while it loads.
         removeTrackNotification(); // Hide notification
         nextMix();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.START_MIX")) {
         removeTrackNotification(); // Hide notification
         // The mix travels as a Serializable extra; a missing extra arrives as null and is stored
         // as the current mix as it is.
         playMix((Mix) intent.getSerializableExtra("EXTRA_MIX"));
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.ERROR_500")) {
         // Raised directly with sendBroadcast, so the event carries no extras.
         sendBroadcast(new Intent("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR_500"));
         showErrorNotification();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.REQUEST_WONT_HAPPEN")) {
         // Not broadcast: an INTERNAL_FATAL_ERROR intent carrying the name of the failed action is
         // handed straight to the audio controller.
         Intent i = new Intent("com.dorbevan.service.DorbevanService.event.INTERNAL_FATAL_ERROR");
         i.putExtra("ACTION_THAT_FAILED", intent.getStringExtra("ACTION_THAT_FAILED"));
         DorbevanApp.getInstance().getAudioController().fatalError(i);
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.NETWORK_HAS_FAILED")) {
         // The error notice is posted before the UI is told about the network failure.
         showErrorNotification();
         sendBroadcast(new Intent("com.dorbevan.service.DorbevanService.event.NETWORK_ERROR"));
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.NETWORK_IS_OK")) {
         // Recovery rebuilds the track notification only if an error notice replaced it; otherwise
         // the current notification is left alone.
         if (errorNotificationHasBeenShown) {
            createTrackNotification();
         }
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.START_SERVICE")) {
         // A start request needs no work beyond the started flag already set in onStartCommand.
         Logger.d("Service requested start");
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.STOP_SERVICE")) {
         Logger.d("Service: Stopping!");
         // Order: audio stopped, UI told to reset, flag cleared, remote-control registration
         // dropped, then stopSelf, after which shutDown in onDestroy removes the notification.
         DorbevanApp.getInstance().stopAnyAudio();
         dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT");
         started = false;
         DorbevanApp.getInstance().getAudioController().unregisterRemoteControl(false);
         stopSelf();
      } else if (action.equals("com.dorbevan.service.DorbevanService.action.HANDLE_PHONECALL")) {
         // The in-call flag, false when the extra is missing, is copied into a fresh
         // HANDLE_PHONECALL intent and passed to the audio controller.
         handlePhoneCall(intent);
      }
   }

   /**
    * Adds extras that depend on the event: the current track and small cover URL for
    * TRACK_INFO_LOADED, the track duration for TRACK_AUDIO_LOADED and the current mix for
    * NEW_MIX_LOADED; any other event carries only the optional message.
    */
   private void dispatchBroadcastEvent(final String action, final String message) {
      final Intent intent = new Intent();
      intent.setAction(action);
      if (action.equals("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED")) {
         // Each extra is added only when the whole chain of shared app data leading to it is
         // non-null; without it the broadcast still goes out.
         if (DorbevanApp.getInstance().getAppData() != null
               && DorbevanApp.getInstance().getAppData().currentPlayer != null
               && DorbevanApp.getInstance().getAppData().currentPlayer.track != null) {
            intent.putExtra("EXTRA_TRACK", DorbevanApp.getInstance().getAppData().currentPlayer.track);
         }
         if (DorbevanApp.getInstance().getAppData() != null
               && DorbevanApp.getInstance().getAppData().currentMix != null) {
            intent.putExtra("EXTRA_IMAGE_URL", DorbevanApp.getInstance().getAppData().currentMix.cover_urls.sq100);
         }
      } else if (action.equals("com.dorbevan.service.DorbevanService.event.TRACK_AUDIO_LOADED")) {
         try {
            // If reading the duration throws, the event is sent without EXTRA_TRACK_DURATION
            // rather than dropped.
            intent.putExtra("EXTRA_TRACK_DURATION", DorbevanApp.getInstance().getAudioController().getCurrentTrackDuration());
         } catch (Exception e) {
         }
      } else if (action.equals("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED")) {
         intent.putExtra("EXTRA_MIX", DorbevanApp.getInstance().getAppData().currentMix);
      }
      // Only the FORBIDDEN_TO_PLAY_MIX dispatch passes a message; a null message adds no extra.
      if (message != null) {
         intent.putExtra("EXTRA_ERROR_MESSAGE", message);
      }
      sendBroadcast(intent);
   }

   /**
    * Overload for events with no error message.
    */
   private void dispatchBroadcastEvent(final String action) {
      dispatchBroadcastEvent(action, null);
   }

   /**
    * Re-broadcasts a playback position under the public TRACK_ONPROGRESS action, passing the value
    * on unchanged.
    */
   private void dispatchBroadcastProgressEvent(final int currentTime) {
      final Intent intent = new Intent("com.dorbevan.service.DorbevanService.event.TRACK_ONPROGRESS");
      intent.putExtra("EXTRA_TRACK_PROGRESS", currentTime);
      sendBroadcast(intent);
   }

   /**
    * Same shape as the progress broadcast but under TRACK_ON_BUFFERING_PROGRESS, so listeners can
    * tell buffering from playback by the action alone.
    */
   private void dispatchBroadcastBufferingProgressEvent(final int currentTime) {
      final Intent intent = new Intent("com.dorbevan.service.DorbevanService.event.TRACK_ON_BUFFERING_PROGRESS");
      intent.putExtra("EXTRA_TRACK_PROGRESS", currentTime);
      sendBroadcast(intent);
   }

   // Persistent notification for playback status

   private Notification currentTrackNotification;
   /**
    * Last cover bitmap delivered by the art download, possibly null; below SDK 14 it is reused
    * whenever the notification is rebuilt after a pause, resume or track change.
    */
   private Bitmap bigNotificationIcon;

   /**
    * Builds the notification without a bitmap, which also starts the cover-art download.
    */
   private void createTrackNotification() {
      createTrackNotification(null);
   }

   /**
    * Runs thirty minutes after an error notice; if the error flag is still set, the notice is
    * removed and the UI reset. The flag stays set, so a later track load or NETWORK_IS_OK still
    * rebuilds a track notification.
    */
   private class ErrorNotificationRemoveRunnable implements Runnable {

      @Override
      public void run() {
         // Remove error notification
         if (errorNotificationHasBeenShown) {
            removeTrackNotification();
            dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.UI_SHOULD_RESET_DUE_TO_TIMEOUT");
            stopHandlerCallbacks();
         }
      }
   }

   /**
    * The flag is set before the qnx check, so it is set on such a system too even though no notice
    * is posted there.
    */
   private void showErrorNotification() {
      errorNotificationHasBeenShown = true;
      // Bail if we're on blackberry
      if (isNotBlackBerry()) {
         final Intent notificationIntent = getNotificationIntent();
         final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
         final String tickerText = "";
         setNotificationBasicProperties(contentIntent, tickerText);

         notificationBuilder.setContentTitle(DorbevanApp.getInstance().getString(R.string.internet_fail))
               .setContentText(DorbevanApp.getInstance().getString(R.string.no_internet_conn))
               .setOngoing(false);
         // Built from the shared builder, so settings left from the last track build that are not
         // overwritten here, such as the delete intent, carry over.
         currentTrackNotification = notificationBuilder.build();
         // The ongoing flag is added after the build, so the notice is posted as ongoing even
         // though setOngoing(false) was set on the builder.
         currentTrackNotification.flags |= Notification.FLAG_ONGOING_EVENT;
         startForegroundStatus();
         // Any earlier timeout is cancelled before a new one is queued, so repeated errors restart
         // the thirty-minute countdown instead of stacking.
         stopHandlerCallbacks();
         // The Handler is bound to the looper of the calling thread, here the one running
         // onStartCommand.
         mErrorNotificationRemoveHandler = new Handler();
         mErrorNotificationRemoveHandler.postDelayed(mErrorNotificationRemoveRunnable, THIRTY_MINUTES);

      }
   }

   /**
    * Settings shared by track and error notifications; setOnlyAlertOnce keeps the frequent
    * re-posts under the same id from alerting again.
    */
   private void setNotificationBasicProperties(PendingIntent contentIntent, String tickerText) {
      notificationBuilder.setTicker(tickerText)
            .setContentIntent(contentIntent)
            .setSmallIcon(R.drawable.status_icon)
            .setOnlyAlertOnce(true);
   }

   /**
    * Tapping the notification opens the mix screen while a current mix is set, otherwise the
    * launcher.
    */
   private Intent getNotificationIntent() {
      final Intent notificationIntent;
      if (DorbevanApp.getInstance().getAppData().currentMix != null) {
         notificationIntent = new Intent(getApplicationContext(), MixActivity.class);
      } else {
         notificationIntent = new Intent(getApplicationContext(), LauncherActivity.class);
      }
      return notificationIntent;
   }

   /**
    * Builds and posts the track notification from the current player in shared app data; with no
    * current player it does nothing and currentTrackNotification keeps its old value.
    */
   private void createTrackNotification(final Bitmap bigIcon) {
      // Bail if we're on blackberry
      if (isNotBlackBerry()) {
         // An error notice being replaced is removed, the flag cleared and its pending timeout
         // cancelled before the track notification is built.
         if (errorNotificationHasBeenShown) {
            removeTrackNotification();
            errorNotificationHasBeenShown = false;
            stopHandlerCallbacks();
         }
         // The PendingIntent to launch our activity if the notification is selected
         final Intent notificationIntent = getNotificationIntent();
         final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
         // Swiping the notification away on SDK 14 and up broadcasts NOTIFICATION_DISMISSED.
         final PendingIntent deleteIntent = PendingIntent.getBroadcast(
               getApplicationContext(),
               0,
               new Intent("com.dorbevan.service.DorbevanService.event.NOTIFICATION_DISMISSED"),
               0);

         if (DorbevanApp.getInstance().getAppData().currentPlayer != null) {
            String tickerText = "";
            // The ticker needs all three of track, name and performer; for example name "Intro"
            // and performer "Band" give the two lines Intro and Band joined by a newline, while
            // any missing value gives the empty string.
            if ((DorbevanApp.getInstance().getAppData().currentPlayer.track == null)
                  || (DorbevanApp.getInstance().getAppData().currentPlayer.track.name == null)
                  || (DorbevanApp.getInstance().getAppData().currentPlayer.track.performer == null)) {
               tickerText = "";
            } else {
               tickerText = DorbevanApp.getInstance().getAppData().currentPlayer.track.name
                     + "\n"
                     + DorbevanApp.getInstance().getAppData().currentPlayer.track.performer;
            }
            setNotificationBasicProperties(contentIntent, tickerText);
            if (Build.VERSION.SDK_INT >= 14) {
               notificationBuilder.setDeleteIntent(deleteIntent);
               // A fresh RemoteViews is made on every build, so button visibility set earlier by
               // the pause, resume, track-info or no-more-skips handlers is lost and comes from
               // the layout again.
               notificationContentView = new RemoteViews(this.getPackageName(), R.layout.notification_view);
               if (DorbevanApp.getInstance().getAppData().currentPlayer.track != null) {
                  notificationContentView.setTextViewText(R.id.track_name_tv, DorbevanApp.getInstance().getAppData().currentPlayer.track.name);
                  notificationContentView.setTextViewText(R.id.album_name_tv, DorbevanApp.getInstance().getAppData().currentPlayer.track.performer);
                  notificationBuilder.setOngoing(false);
               }
            } else {
               // Below SDK 14 the standard title and text show the track name and performer
               // instead of the custom view.
               if (DorbevanApp.getInstance().getAppData().currentPlayer.track != null) {
                  notificationBuilder.setContentTitle(DorbevanApp.getInstance().getAppData().currentPlayer.track.name)
                        .setContentText(DorbevanApp.getInstance().getAppData().currentPlayer.track.performer)
                        .setOngoing(true);
               }
            }

            final Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            if (Build.VERSION.SDK_INT >= 14) {
               setNotificationListener(notificationContentView);
               // The custom view is put on the built notification directly, replacing whatever
               // content view the builder produced.
               notification.contentView = notificationContentView;
            }
            // Without a bitmap the cover download is started and its callback rebuilds this
            // notification with the image; that rebuild passes a bitmap, so it does not start
            // another download.
            if (bigIcon == null) {
               // Get notification image
               setNotificationImage();
            } else {
               if (Build.VERSION.SDK_INT >= 14) {
                  // The bitmap is applied only on SDK 14 and up; older builds keep the standard
                  // layout without it.
                  notification.largeIcon = bigIcon;
                  notificationContentView.setImageViewBitmap(R.id.mix_art, bigIcon);
               }
            }
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // Stored before posting so the pause, resume and update methods edit this
            // notification, then posted as the foreground notification under the shared id.
            currentTrackNotification = notification;
            // Show that the service is currently playing
            startForegroundStatus();
         }
      }

   }

   /**
    * Wires the five custom-view buttons (play, pause, skip, next mix, close) to service intents
    * carrying the matching command, so a tap is handled by execAudioActions; close sends
    * STOP_SERVICE.
    */
   private void setNotificationListener(final RemoteViews remoteView) {
      // Listen for events from the notification and run the appropriate actions
      final Intent play = new Intent(getApplicationContext(), DorbevanService.class);
      play.setAction("com.dorbevan.service.DorbevanService.action.AUDIO_PLAY");
      final PendingIntent playPendingIntent = PendingIntent.getService(getApplicationContext(), 1, play, 0);
      remoteView.setOnClickPendingIntent(R.id.notif_player_play_button, playPendingIntent);

      final Intent pause = new Intent(getApplicationContext(), DorbevanService.class);
      pause.setAction("com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE");
      final PendingIntent pausePendingIntent = PendingIntent.getService(getApplicationContext(), 2, pause, 0);
      remoteView.setOnClickPendingIntent(R.id.notif_player_pause_button, pausePendingIntent);

      final Intent skip = new Intent(getApplicationContext(), DorbevanService.class);
      skip.setAction("com.dorbevan.service.DorbevanService.action.TRACK_SKIP");
      final PendingIntent skipPendingIntent = PendingIntent.getService(getApplicationContext(), 3, skip, 0);
      remoteView.setOnClickPendingIntent(R.id.notif_player_skip_button, skipPendingIntent);

      final Intent nextmix = new Intent(getApplicationContext(), DorbevanService.class);
      nextmix.setAction("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
      final PendingIntent nextMixPendingIntent = PendingIntent.getService(getApplicationContext(), 4, nextmix, 0);
      remoteView.setOnClickPendingIntent(R.id.notif_player_nextmix_button, nextMixPendingIntent);

      final Intent shutdown = new Intent(getApplicationContext(), DorbevanService.class);
      shutdown.setAction("com.dorbevan.service.DorbevanService.action.STOP_SERVICE");
      final PendingIntent shutdownPendingIntent = PendingIntent.getService(getApplicationContext(), 5, shutdown, 0);
      remoteView.setOnClickPendingIntent(R.id.notif_player_close_button, shutdownPendingIntent);
   }

   /**
    * Swaps the pause button for play on SDK 14 and up and reposts; below that the notification is
    * rebuilt with the cached cover.
    */
   private void pauseNotification() {
      // Bail on edge cases
      if (isNotBlackBerry()) {
         // Edit the view if possible
         if (Build.VERSION.SDK_INT >= 14) {
            if (currentTrackNotification != null && notificationContentView != null) {
               notificationContentView.setViewVisibility(R.id.notif_player_play_button, View.VISIBLE);
               notificationContentView.setViewVisibility(R.id.notif_player_pause_button, View.GONE);
               // Reposting through startForeground pushes the edited view, and
               // stopForeground(false) then drops foreground status while leaving the notification
               // shown.
               startForeground(TRACK_NOTIFICATION_ID, currentTrackNotification);
               stopForeground(false);
            }
         } else {
            createTrackNotification(bigNotificationIcon);
         }
      }
   }

   /**
    * Reverse of pauseNotification: shows pause instead of play, and the service stays in the
    * foreground.
    */
   private void resumeNotification() {
      // Bail on edge cases
      if (isNotBlackBerry()) {
         // Edit the view if possible
         if (Build.VERSION.SDK_INT >= 14) {
            if (currentTrackNotification != null && notificationContentView != null) {
               notificationContentView.setViewVisibility(R.id.notif_player_pause_button, View.VISIBLE);
               notificationContentView.setViewVisibility(R.id.notif_player_play_button, View.GONE);
               startForegroundStatus();
            }
         } else {
            createTrackNotification(bigNotificationIcon);
         }
      }
   }

   private boolean isNotBlackBerry() {
      // True on any system whose os.name property is not "qnx"; the notification methods guarded
      // by it do nothing when it is false.
      return (!System.getProperty("os.name").equals("qnx"));
   }

   /**
    * Called after new track audio loads: rebuilds the notification if an error notice is up,
    * otherwise updates the existing view in place with the new track and resets the buttons to
    * pause and skip.
    */
   private void updateTrackInfoNotification() {
      try {
         // Bail on edge cases
         if (isNotBlackBerry()) {
            // Edit view if possible
            if (errorNotificationHasBeenShown) {
               removeTrackNotification();
               errorNotificationHasBeenShown = false;
               createTrackNotification();
            } else {
               if (Build.VERSION.SDK_INT >= 14) {
                  // Nothing changes when there is no track or no notification yet;
                  // INTERNAL_AUDIO_PLAY then creates one because currentTrackNotification is null.
                  if (DorbevanApp.getInstance().getAppData().currentPlayer.track != null
                        && currentTrackNotification != null
                        && notificationContentView != null) {
                     notificationContentView.setTextViewText(R.id.track_name_tv, DorbevanApp.getInstance().getAppData().currentPlayer.track.name);
                     notificationContentView.setTextViewText(R.id.album_name_tv, DorbevanApp.getInstance().getAppData().currentPlayer.track.performer);
                     notificationContentView.setViewVisibility(R.id.notif_player_pause_button, View.VISIBLE);
                     notificationContentView.setViewVisibility(R.id.notif_player_play_button, View.GONE);
                     notificationContentView.setViewVisibility(R.id.notif_player_skip_button, View.VISIBLE);
                     notificationContentView.setViewVisibility(R.id.notif_player_nextmix_button, View.GONE);
                     startForegroundStatus();
                  }
               } else {
                  createTrackNotification(bigNotificationIcon);
               }
            }
         }
      } catch (Exception e) {
         // Any exception, such as a missing current player, is printed and swallowed; the
         // TRACK_AUDIO_LOADED broadcast has already gone out.
         e.printStackTrace();
      }
   }

   /**
    * Posts currentTrackNotification under the shared id and keeps the service in the foreground.
    */
   private void startForegroundStatus() {
      startForeground(TRACK_NOTIFICATION_ID, currentTrackNotification);
   }

   /**
    * Hides skip and shows next mix on SDK 14 and up, where nothing changes below that; the next
    * track load restores skip through updateTrackInfoNotification.
    */
   private void noMoreSkipsNotification() {
      // Bail on edge cases
      if (isNotBlackBerry()) {
         if (Build.VERSION.SDK_INT >= 14) {
            if (currentTrackNotification != null && notificationContentView != null) {
               notificationContentView.setViewVisibility(R.id.notif_player_skip_button, View.GONE);
               notificationContentView.setViewVisibility(R.id.notif_player_nextmix_button, View.VISIBLE);
               startForegroundStatus();
            }
         }
      }
   }

   /**
    * Downloads the large cover for the current mix on a new thread; any exception, such as no
    * current mix, is printed and ignored, leaving the notification without art.
    */
   private void setNotificationImage() {
      try {
         if (Build.VERSION.SDK_INT >= 14) {
            final String artUrl = DorbevanApp.getInstance().getAppData().currentMix.cover_urls.sq500;
            if (artUrl != null) {
               final AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {

                  @Override
                  public void callback(final String url, final Bitmap bm, final AjaxStatus status) {
                     // The bitmap is kept so later rebuilds on SDK below 14 reuse it; a null
                     // result leaves the art-less notification as it is, as does a notification
                     // that was removed or now belongs to another mix.
                     bigNotificationIcon = bm;
                     if (bigNotificationIcon != null && currentTrackNotification != null
                           && DorbevanApp.getInstance().getAppData().currentMix != null
                           && artUrl.equals(DorbevanApp.getInstance().getAppData().currentMix.cover_urls.sq500)) {
                        createTrackNotification(bigNotificationIcon);
                     }
                  }
               };

               new Thread() {
                  @Override
                  public void run() {
                     // AQuery is created inside the thread and fetches artUrl as a Bitmap, handing
                     // the result to cb.
                     final AQuery aq = new AQuery(DorbevanService.this);
                     aq.ajax(artUrl, Bitmap.class, 0L, cb);
                  }
               }.start();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Removing the foreground notification and nulling the reference makes the next
    * INTERNAL_AUDIO_PLAY build a new notification instead of re-showing the old one.
    */
   private void removeTrackNotification() {
      // Bail if we're on blackberry
      if (isNotBlackBerry()) {
         hideTrackNotification();
         currentTrackNotification = null;
      }
   }

   private void showTrackNotification() {
      // Bail if we're on blackberry
      if (isNotBlackBerry()) {
         // Clearing the ticker keeps a re-shown notification from replaying the track text.
         currentTrackNotification.tickerText = null;
         resumeNotification();
      }
   }

   /**
    * stopForeground(true) removes the notification along with foreground status; unlike
    * removeTrackNotification, the reference is kept.
    */
   private void hideTrackNotification() {
      // Bail if we're on blackberry
      if (isNotBlackBerry()) {
         stopForegroundStatus();
      }
   }

   // Handle logic for incoming phone calls
   private void handlePhoneCall(final Intent intent) {
      // Pass the in-call state on to the audio controller
      DorbevanApp.getInstance().getAudioController().handlePhoneCall(
            new Intent("com.dorbevan.service.DorbevanService.action.HANDLE_PHONECALL")
                  .putExtra("com.dorbevan.service.DorbevanService.event.EVENT_INCALL",
                        intent.getBooleanExtra("com.dorbevan.service.DorbevanService.event.EVENT_INCALL", false)));
   }

   private void togglePlay() {
      DorbevanApp.getInstance().getAudioController().togglePlay();
   }

   /**
    * An alarm-triggered pause is reported to the sleeper manager first; SHUT_DOWN_PLAYERS then
    * chooses a full player shutdown over a plain pause, and a null audio controller skips both.
    */
   private void pause(final Intent intent) {
      if (intent.getBooleanExtra(EVENT_TRIGGERED_BY_ALARM, false)) {
         DorbevanApp.getInstance().getSleeperManager().sleepAlarmOccurred();
      }
      if (intent.getBooleanExtra("SHUT_DOWN_PLAYERS", false)) {
         if (DorbevanApp.getInstance().getAudioController() != null) {
            DorbevanApp.getInstance().getAudioController().shutDownPlayer();
         }
      } else {
         // Otherwise only do a normal pause
         if (DorbevanApp.getInstance().getAudioController() != null) {
            DorbevanApp.getInstance().getAudioController().pause();
         }
      }
   }

   private void stopForegroundStatus() {
      stopForeground(true);
   }

   private void play() {
      DorbevanApp.getInstance().getAudioController().play();
   }

   /**
    * The mix is stored as current before the load broadcast and the controller call. Its first tag
    * counts the play: a tag cache of "house, deep" splits on ", " and counts "house", while a null
    * mix or tag cache counts null.
    */
   private void playMix(final Mix mix) {
      DorbevanApp.getInstance().getAppData().currentMix = mix;
      dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOAD_START");
      DorbevanApp.getInstance().getAudioController().playMix();

      if (mix != null && mix.tag_list_cache != null) {
         String tags[] = mix.tag_list_cache.split(", ");
         EventCountManager.get(DorbevanApp.getInstance()).playMix(tags[0]);
      } else {
         EventCountManager.get(DorbevanApp.getInstance()).playMix(null);
      }
   }

   private void skipTrack() {
      nextTrack(true);
   }

   private void nextMix() {
      // The load-start event is broadcast before the controller is asked for the next mix.
      dispatchBroadcastEvent("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOAD_START");
      DorbevanApp.getInstance().getAudioController().nextMix();
   }

   /**
    * wasSkip picks skipTrack over nextTrack on the audio controller.
    */
   private void nextTrack(final boolean wasSkip) {
      if (wasSkip) {
         DorbevanApp.getInstance().getAudioController().skipTrack();
      } else {
         DorbevanApp.getInstance().getAudioController().nextTrack();
      }
   }
}
