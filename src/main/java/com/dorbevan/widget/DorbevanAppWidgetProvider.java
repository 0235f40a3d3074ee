package com.dorbevan.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.music.MediaNotificationManager;
import com.dorbevan.controllers.music.MusicService;
import com.dorbevan.controllers.music.ServiceConstants;

/**
 * The home-screen player widget. MusicService's MediaWidgetManager pushes its views; on an update
 * request this asks the service to push them again, or shows the inactive widget (a button that
 * opens the app) when nothing is loaded in the player.
 */
public class DorbevanAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		final DorbevanApp app = (DorbevanApp) context.getApplicationContext();
		if (app.getPlaybackUIController().shouldShowControls()) {
			final Intent intent = new Intent(context, MusicService.class);
			intent.setAction(ServiceConstants.ACTION_WIDGET_UPDATE);
			context.startService(intent);
		} else {
			final RemoteViews inactiveView = new RemoteViews(context.getPackageName(), R.layout.widget_inactive);
			inactiveView.setOnClickPendingIntent(R.id.widget_launch_app_button,
					MediaNotificationManager.createContentIntent(context, null));
			appWidgetManager.updateAppWidget(appWidgetIds, inactiveView);
		}
	}
}
