/*
 * Refreshes the home-screen widget each time the service is started with an update-type extra.
 * onStartCommand records the widget provider component and hands the type to a WidgetUpdateTask.
 * On a background thread, that task picks the inactive, error or player layout and pushes it to
 * the provider's widgets; for the player layout it pushes again once the mix cover loads. The
 * service stops itself right after launching the task, and the task goes on using it as its
 * context.
 */
package com.dorbevan.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Track;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.MixActivity;

public class DorbevanAppWidgetService extends Service {

	public static final int WIDGET_LAYOUT_ERROR = R.layout.widget_error;
	
	public static final int WIDGET_LAYOUT_INACTIVE = R.layout.widget_inactive;
	
	public static final int WIDGET_UPDATE_TYPE_PLAYING = 1;
	
	public static final int WIDGET_UPDATE_TYPE_PAUSED = 2;
	
	public static final int WIDGET_UPDATE_TYPE_INFO_LOADED = 3;

	public static final int WIDGET_UPDATE_TYPE_RESET = 4;
	
	public static final int WIDGET_UPDATE_TYPE_NO_MORE_SKIPS = 5;

	/**
	 * Display the error layout in the widget.
	 */
	public static final int WIDGET_UPDATE_TYPE_ERROR = 6;
	
	/**
	 * Intent extra key carrying one of the WIDGET_UPDATE_TYPE values. A missing extra reads as 0,
	 * which the task treats like any other non-error, non-reset type: it renders the player layout
	 * when playback state exists.
	 */
	public static final String EXTRA_WIDGET_UPDATE_TYPE = "EXTRA_WIDGET_UPDATE_TYPE";
	
	private ComponentName appWidgetProvider;

	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		
		// Must be assigned before the task starts, since the task's pushUpdate and the cover image
		// callback both read this field.
		appWidgetProvider = new ComponentName(getPackageName(), DorbevanAppWidgetProvider.class.getName());
		int updateType = intent.getIntExtra(EXTRA_WIDGET_UPDATE_TYPE, 0);
		new WidgetUpdateTask(this, updateType).execute();
		stopSelf();
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public class WidgetUpdateTask extends AsyncTask<Void, Integer, Boolean> {
		
		private Context mContext;
		private int mUpdateType;
		private RemoteViews mWidgetView;
		
		public WidgetUpdateTask(Context context, int updateType) {
			mContext = context;
			mUpdateType = updateType;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// If audio service is not started, there is nothing to show.
			if(mUpdateType == WIDGET_UPDATE_TYPE_RESET ||
					!DorbevanService.started || 
					DorbevanApp.getInstance().getAppData().currentPlayer == null) {
				// Reached on a reset request, when the audio service has not started, or when
				// there is no current player. getPlayerWidget depends on this check, because it
				// dereferences currentPlayer.
				mWidgetView = getInactiveWidget();
				pushUpdate();
				
				// Broadcast with the action EXTRA_WIDGET_RESET, so receivers registered for that
				// action learn that the widget has gone inactive.
				Intent i = new Intent();
				i.setAction("EXTRA_WIDGET_RESET");
				mContext.sendBroadcast(i);
			}
			else {
				if (mUpdateType == WIDGET_UPDATE_TYPE_ERROR) {
					mWidgetView = getErrorWidget();
					pushUpdate();
				} else {
					mWidgetView = getPlayerWidget();
					pushUpdate();
				}
			}
			// The result is always true, and onPostExecute ignores it.
			return true;
		}
			
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Runs on the main thread, where a toast can be shown; getPlayerWidget publishes
			// NO_MORE_SKIPS from the background thread so that the toast appears here.
			for (Integer i : values) {
				if (i == WIDGET_UPDATE_TYPE_NO_MORE_SKIPS) {
					Toast toastMessage = Toast.makeText(DorbevanAppWidgetService.this.getApplicationContext(), R.string.skip_not_allowed_message, Toast.LENGTH_LONG);
					toastMessage.setGravity(Gravity.CENTER, 0, 0);
					toastMessage.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
		}
		
		private RemoteViews getInactiveWidget() {
			Intent launchAppIntent = new Intent(mContext, LauncherActivity.class);
			// Request code 0 is shared by every PendingIntent in this class. They stay distinct
			// because their target components or actions differ, and flag 0 reuses an existing
			// matching PendingIntent unchanged.
			PendingIntent pendinglaunchAppIntent = PendingIntent.getActivity(mContext, 0, launchAppIntent, 0);
			
			RemoteViews views =  new RemoteViews(mContext.getPackageName(), R.layout.widget_inactive);
			views.setOnClickPendingIntent(R.id.widget_launch_app_button, pendinglaunchAppIntent);
			
			return views;
		}

		private RemoteViews getErrorWidget() {
			// The error layout's button opens MixActivity rather than the launcher, and no mix
			// extra is attached.
			Intent launchAppIntent = new Intent(mContext, MixActivity.class);
			PendingIntent pendinglaunchAppIntent = PendingIntent.getActivity(mContext, 0, launchAppIntent, 0);
			
			RemoteViews views =  new RemoteViews(mContext.getPackageName(), R.layout.widget_error);
			views.setOnClickPendingIntent(R.id.widget_launch_app_button, pendinglaunchAppIntent);
			
			return views;
		}
		
		private RemoteViews getPlayerWidget() {
			
			final Mix mix = DorbevanApp.getInstance().getAppData().currentMix;
			// currentPlayer was checked for null in doInBackground just before this call, but
			// track itself may be null.
			final Track track = DorbevanApp.getInstance().getAppData().currentPlayer.track;

		    // INTENTS
		    // Start DorbevanService with action AUDIO_TOGGLE_PLAY for pending intent for play/pause button
		    Intent togglePlayIntent = new Intent(mContext, DorbevanService.class);
		    togglePlayIntent.setAction("com.dorbevan.service.DorbevanService.action.AUDIO_TOGGLE_PLAY");
		    PendingIntent pendingTogglePlayIntent = PendingIntent.getService(mContext, 0, togglePlayIntent, 0 );

		    // Start MixActivity intent for pending intent for mix info button
		    Intent gotoMixIntent = new Intent(mContext, MixActivity.class);
		    gotoMixIntent.putExtra("EXTRA_MIX", mix);
		    // FLAG_UPDATE_CURRENT is needed because PendingIntent matching ignores extras. Without
		    // it, an existing PendingIntent would keep the EXTRA_MIX of an earlier mix.
		    PendingIntent pendingGotoMixIntent = PendingIntent.getActivity(mContext, 0, gotoMixIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		    // Start LauncherActivity for pending intent for mix info button when no mix is loaded
		    Intent launchAppIntent = new Intent(mContext, LauncherActivity.class);
		    PendingIntent pendinglaunchAppIntent = PendingIntent.getActivity(mContext, 0, launchAppIntent, 0);


		    // REMOTE VIEWS
		    RemoteViews views =  new RemoteViews(mContext.getPackageName(), R.layout.widget_player);
		    views.setOnClickPendingIntent(R.id.widget_play_pause_button , pendingTogglePlayIntent);

		    // Set skip intent to service
		    Intent skipIntent = new Intent(mContext, DorbevanService.class);
		    // Once no more skips are allowed, the skip button becomes a next-mix button with its
		    // own icon, and a toast is requested through publishProgress.
		    if (mUpdateType == WIDGET_UPDATE_TYPE_NO_MORE_SKIPS) {
		    	skipIntent.setAction("com.dorbevan.service.DorbevanService.action.NEXT_MIX");
		    	views.setImageViewResource(R.id.widget_skip_image, R.drawable.widget_nextmix);
		    	publishProgress(WIDGET_UPDATE_TYPE_NO_MORE_SKIPS);
		    } else {
		    	skipIntent.setAction("com.dorbevan.service.DorbevanService.action.TRACK_SKIP");
		    	views.setImageViewResource(R.id.widget_skip_image, R.drawable.widget_skip);
		    }
		    // The action is either TRACK_SKIP or NEXT_MIX, so the two variants resolve to separate
		    // PendingIntents despite sharing request code 0.
		    PendingIntent pendingSkipIntent = PendingIntent.getService(mContext, 0, skipIntent, 0 );
		    views.setOnClickPendingIntent(R.id.widget_skip_button, pendingSkipIntent);
		    
		    // Without a mix there is no EXTRA_MIX to send, so the info area opens the launcher
		    // instead.
		    if (mix != null) {
		    	views.setOnClickPendingIntent(R.id.widget_info, pendingGotoMixIntent);
		    } else {
		    	views.setOnClickPendingIntent(R.id.widget_info, pendinglaunchAppIntent);
		    }

		    // Play/Pause button drawable
		    if (DorbevanApp.getInstance().getAudioController().isAudioPlaying()) {
		    	views.setImageViewResource(R.id.widget_play_pause_image, R.drawable.widget_pause);
		    } else {
		    	views.setImageViewResource(R.id.widget_play_pause_image, R.drawable.widget_play);
		    }

		    // Mix
		    if (mix != null) {
		    	// Track text is set only when a mix exists; with a null track, the layout keeps
		    	// its default text.
		    	if (track != null) {
		    		views.setTextViewText(R.id.widget_trackname, track.name);
		    		views.setTextViewText(R.id.widget_artist, track.performer);
		    	}
		    	
		    	final AQuery aq = new AQuery(getApplicationContext());
				// The cover loads asynchronously into a throwaway ImageView. The returned views
				// are pushed first without the cover, and the callback then changes the same
				// RemoteViews and pushes them again. A failed load falls back to the bundled
				// default cover.
				aq.id(new ImageView(getApplicationContext())).image(mix.cover_urls.max200, true, true, 0, 0, new BitmapAjaxCallback() {
					  @Override
					  public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						  if (bm != null) {
							  views.setImageViewBitmap(R.id.widget_mix_image, bm);
						  } else {
							  views.setImageViewBitmap(R.id.widget_mix_image, aq.getCachedImage(R.drawable.default_mix_sq100));
						  }
						  AppWidgetManager.getInstance(mContext).updateAppWidget(appWidgetProvider, views);
					  }
				});

		    }

		    return views;
		}
		
		private void pushUpdate() {
			
			AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
			// Passing the ComponentName updates every widget instance of that provider at once.
			manager.updateAppWidget(appWidgetProvider, mWidgetView);
		}
	}
}
