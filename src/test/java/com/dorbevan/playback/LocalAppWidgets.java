package com.dorbevan.playback;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host plumbing, not app code: Robolectric's widget host takes updates by widget id only. Android
 * also takes them for a provider, updating every widget of that provider; this does the same.
 */
@Implements(AppWidgetManager.class)
public class LocalAppWidgets extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
