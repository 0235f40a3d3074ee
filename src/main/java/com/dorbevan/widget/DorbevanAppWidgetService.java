/*
 * Short-lived service that, on each start, launches a widget update task for the update type
 * carried by the intent and then stops itself without waiting for that task.
 */
package com.dorbevan.widget;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public class DorbevanAppWidgetService extends Service {
	ComponentName widgetComponent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		widgetComponent = new ComponentName(this,
		        DorbevanAppWidgetProvider.class.getName());

        // A missing extra gives update type 0.
        int updateType = intent.getIntExtra("EXTRA_WIDGET_UPDATE_TYPE", 0);
		new WidgetUpdateTask(this, this, updateType).execute();
		stopSelf();
		// Not sticky, so the system never restarts the service with a null intent.
		return Service.START_NOT_STICKY;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		stopSelf();
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported.
		return null;
	}
}
