/*
 * Responds to Android memory pressure and keeps a list of Fresco trimmables registered through
 * MemoryTrimmableRegistry. Moderate, low, critical and background trim levels trim every
 * registered trimmable with a matching MemoryTrimType, while a complete trim or onLowMemory
 * instead purges the app's data controllers one by one. Hiding the UI tells the app it went to the
 * background. A debug broadcast receiver, registered in the constructor, maps custom actions to
 * trim levels so each path can be run by hand. A static check allows GIFs only on a large enough
 * heap.
 */
package com.dorbevan.controllers.cache;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.dorbevan.application.DorbevanApp;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This class takes care of managing our app's memory.
 * Its basically the babysitter for out app.
 *
 * <ul>
 * <li>Makes sure all cache is trimmed on trim events coming from app.
 * <li>Allows gifs only when there is enough memory
 *
 */
public class MemoryBoss implements ComponentCallbacks2, MemoryTrimmableRegistry {

	private List<MemoryTrimmable> trimmableMemoryList = new ArrayList<>();
	private static final int MEGABYTE = 1024 * 1024;
	/**
	 * 128 MB; heaps whose maximum is below this get no GIFs.
	 */
	private static final int GIF_MEMORY_MINIMUM = 128 * MEGABYTE;
	private final DorbevanApp mApp;

	private static final String ACTION_TRIM_LOW = "com.dorbevan.debug.ACTION_TRIM_LOW";
	private static final String ACTION_TRIM_CRITICAL = "com.dorbevan.debug.ACTION_TRIM_CRITICAL";
	private static final String ACTION_TRIM_COMPLETE = "com.dorbevan.debug.ACTION_TRIM_COMPLETE";
	private static final String ACTION_TRIM_BACKGROUND = "com.dorbevan.debug.ACTION_TRIM_BACKGROUND";

	public MemoryBoss(DorbevanApp application) {
		this.mApp = application;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TRIM_BACKGROUND);
		filter.addAction(ACTION_TRIM_LOW);
		filter.addAction(ACTION_TRIM_CRITICAL);
		filter.addAction(ACTION_TRIM_COMPLETE);
		// mDebugReceiver is a field initializer, which runs before this constructor body, so it is
		// already set when registered here.
		this.mApp.registerReceiver(mDebugReceiver, filter);
	}

	// region ComponentCallbacks2 implementation

	@Override
	public void onLowMemory() {
		Timber.e("Memory is almost non existent - purging controllers");
		purgeControllers();
	}

	/**
	 * Each controller is purged in turn; a failure in one stops the purge of those after it.
	 */
	protected void purgeControllers() {
		// purge all our controllers serially

		mApp.getFacebookFriendsController().purge();
		mApp.getGooglePlusFriendsController().purge();
		mApp.getSuggestedFriendsController().purge();

		mApp.getFavoriteTracksController().purge();
		mApp.getMixSetsController().purge();
		mApp.getMixTracksController().purge();
		mApp.getProfileController().purge();
		mApp.getReviewsController().purge();

	}

	@Override
	public void onTrimMemory(int level) {
		switch (level) {
			case TRIM_MEMORY_RUNNING_MODERATE:
			case TRIM_MEMORY_RUNNING_LOW:
			// All three levels share the lighter background trim type, rather than the heavy one
			// used for the critical level.
			case TRIM_MEMORY_MODERATE: {
				Timber.e("Memory running moderate/low - lightly trimming Fresco");
				for(MemoryTrimmable trimmable : trimmableMemoryList) {
					trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
				}
				break;
			}
			case TRIM_MEMORY_COMPLETE: {
				// A complete trim only purges controllers; registered trimmables are not trimmed
				// on this path.
				onLowMemory();
				break;
			}
			case TRIM_MEMORY_RUNNING_CRITICAL: {
				Timber.e("Memory running critically low - heavily trimming Fresco");
				for(MemoryTrimmable trimmable : trimmableMemoryList) {
					trimmable.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
				}
				break;
			}
			case TRIM_MEMORY_UI_HIDDEN: {
				Timber.d("all ui elements hidden");
				break;
			}
			case TRIM_MEMORY_BACKGROUND: {
				Timber.i("App went background - notifying Fresco");
				for(MemoryTrimmable trimmable : trimmableMemoryList) {
					trimmable.trim(MemoryTrimType.OnAppBackgrounded);
				}
				break;
			}
		}

		// UI_HIDDEN is matched both in the switch and here; the switch only logs, while this
		// branch tells the app it is in the background. Levels outside the cases above fall
		// through with no effect.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			mApp.onAppIsBackground();
			Timber.i(String.format("(o)(o)(o)(o)(o) On Trim Memory => level: %d", level));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// nothing for now
	}

	// endregion

	/**
	 * Check to see if we have enough juice (or mega fans - aka RAM) to display GIFs
	 */
	public static boolean shouldAllowGifs() {
		final Runtime runtime                       = Runtime.getRuntime();
		boolean       shouldAllowGifsInProfileList = false;

		if (runtime != null) {
			final long   maxMemory              = runtime.maxMemory();
			// Uses the heap ceiling, not current free memory, so the answer is fixed per device,
			// e.g. a 96 MB maximum always gives false.
			shouldAllowGifsInProfileList = maxMemory >= GIF_MEMORY_MINIMUM;
		}

		return shouldAllowGifsInProfileList;
	}

	private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each debug action calls onTrimMemory with the matching level; unknown actions are
			// ignored, and none maps to UI_HIDDEN or the moderate levels.
			String action = intent.getAction();
			if (ACTION_TRIM_BACKGROUND.equals(action)) {
				onTrimMemory(TRIM_MEMORY_BACKGROUND);
			} else if(ACTION_TRIM_LOW.equals(action)) {
				onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
			} else if(ACTION_TRIM_CRITICAL.equals(action)) {
				onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
			} else if (ACTION_TRIM_COMPLETE.equals(action)) {
				onTrimMemory(TRIM_MEMORY_COMPLETE);
			}
		}

	};

	@Override
	public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
		// Duplicates are not checked, so a trimmable registered twice is trimmed twice per event.
		this.trimmableMemoryList.add(trimmable);
	}

	@Override
	public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
		// Removes only the first matching entry by equals.
		this.trimmableMemoryList.remove(trimmable);
	}
}
