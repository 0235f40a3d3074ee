package com.dorbevan.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.app.SetSleepTimerEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.music.MusicService;
import com.dorbevan.manager.Preferences.SleepTimerPreferenceManager;
import com.dorbevan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Singleton holding the sleep timer state. The state is one of three: off, stop at end of mix, or
 * a wall-clock deadline backed by an AlarmManager alarm aimed at MusicService.
 */
public class SleeperTimerController {
    private static SleeperTimerController sSleeperTimerController;

    /**
     * Timer set so we know when to kill playback.
     */
    private AlarmManager mAlarmManager;

    /**
     * Labels of the timer choices shown in the dialog.
     */
    private String[] mMinutes;

    /**
     * Listeners notified about timer changes.
     */
    private final List<OnSleepTimerChange> mSleepListeners = Collections
	    .synchronizedList(new ArrayList<OnSleepTimerChange>());

    /**
     * The pending intent we use in the alarm manager, kept so it can be
     * cancelled.
     */
    private PendingIntent mPendingAlarmIntent;

    /**
     * The last selected timer. Useful when reselecting the timer.
     */
    private int mLastSelectedTimer = 0;

    /**
     * The actual alarm if the time hasn't been reached. Allows us to display
     * how much time is left.
     */
    private DateTime mAlarmCalendar;

    private final DorbevanApp mApp;

    private final SleepTimerPreferenceManager mPreferenceDelegator;

    /**
     * whether sleep timer has been set at end of mix or not
     */
    private boolean endMix = false;

    /**
     * Creates an instance for the class.
     * 
     * @param context
     *            Used for system services and resources.
     */
    private SleeperTimerController(Context context) {
	mApp = (DorbevanApp) context.getApplicationContext();
	mPreferenceDelegator = new SleepTimerPreferenceManager(mApp);
	initItems();
    }

    /**
     * Creates the instance on the first call only. Later calls ignore their context, and only the
     * application context is kept.
     */
    public static SleeperTimerController getInstance(Context context) {
	if (sSleeperTimerController == null) {
	    sSleeperTimerController = new SleeperTimerController(context);
	}
	return sSleeperTimerController;
    }

    /**
     * The dialog index passed to onSelection is the index into this array. Index 0 is "never", 1
     * is "end of mix", and 2 onward are minute values.
     */
    private void initItems() {
	mAlarmManager = ((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));

	// Create our "mMinutes" array.
	mMinutes = mApp.getResources().getStringArray(R.array.sleepAlarmValues);

	// We need to skip the first to elements (never and end of mix) and set the others properly.
	for (int i = 2; i < mMinutes.length; i++) {
	    // Each minute entry becomes the raw value, a space, and the R.string.minutes text.
	    mMinutes[i] = String.format("%s %s", mMinutes[i], mApp.getResources().getString(R.string.minutes));
	}
    }

    public void register(OnSleepTimerChange listener) {
	// Duplicates are ignored, so each listener gets a change only once.
	if (!mSleepListeners.contains(listener)) {
	    mSleepListeners.add(listener);
	}
    }

    public void unregister(OnSleepTimerChange listener) {
	mSleepListeners.remove(listener);
    }

    /**
     * Clear a timer.
     */
    private void cancel() {
	mAlarmCalendar = null;
    }

    /**
     * Store the time at which to kill playback.
     * 
     * @param timer
     *            The time at which to kill all playback.
     */
    private void set(DateTime timer) {
	if (timer == null)
	    return;
	mAlarmCalendar = timer;
    }

    public void showSleepTimerDialog(Context context) {
	mApp.getTracker().onSleepTimer();

	new MaterialDialog.Builder(context)
		.title(R.string.stop_playback_after)
		.items(mMinutes)
		.itemsCallbackSingleChoice(mLastSelectedTimer, new MaterialDialog.ListCallbackSingleChoice() {
		    @Override
		    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
			switch (which) {
			case 0:
			    endMix = false;
			    cancel();
			    reset();
			    notifyTimerDeleted();
			    new SetSleepTimerEvent().time("never").log(mApp);
			    break;

			case 1:
			    endMix = true;
			    cancel();
			    reset();
			    // No alarm is scheduled for end of mix. Listeners get a null time with endOfMix
			    // true and must stop playback themselves.
			    notifyTimerUpdated(null, true);
			    new SetSleepTimerEvent().time("end of mix").log(mApp);
			    break;
			default:
			    endMix = false;
			    int timer = 15;

			    try {
				// Parses the raw resource values, not mMinutes, because the labels in mMinutes
				// carry the minutes suffix and would not parse. A non-numeric entry falls back to
				// 15 minutes.
				timer = Integer.parseInt(mApp.getResources()
					.getStringArray(R.array.sleepAlarmValues)[which]);
			    } catch (NumberFormatException e) {
				timer = 15;
			    }

			    new SetSleepTimerEvent().time(String.valueOf(timer)).log(mApp);

			    DateTime time = new DateTime();
			    // Example: choosing 30 at 22:10 sets the deadline to 22:40.
			    time = time.plusMinutes(timer);
			    set(time);
			    notifyTimerUpdated(time, false);
			}
			// This runs after reset() in cases 0 and 1, so the dialog reopens on the chosen entry
			// rather than on 0.
			mLastSelectedTimer = which;
			return true;
		    }
		}).dismissListener(new DialogInterface.OnDismissListener() {

		    @Override
		    public void onDismiss(DialogInterface dialog) {
			mApp.getEventTracker().logBackNavigation();
		    }
		}).build().show();

	mApp.getEventTracker().logTempNavigationEvent(new PageViewEvent("sleep timer"));
    }

    /**
     * @return the endMix
     */
    public boolean isSleepAtEndMix() {
	return endMix;
    }

    private void notifyTimerDeleted() {
	if (mPendingAlarmIntent != null) {
	    mAlarmManager.cancel(mPendingAlarmIntent);
	}

	// Iterating a synchronizedList must hold its lock, or a concurrent register/unregister can
	// throw ConcurrentModificationException.
	synchronized (mSleepListeners) {
	    for (OnSleepTimerChange listener : mSleepListeners) {
		listener.timerDeleted();
	    }
	}

    }

    private void notifyTimerUpdated(DateTime time, boolean endOfMix) {
	// A timer set before is dropped, also when the new choice is the end of the mix.
	if (mPendingAlarmIntent != null) {
	    mAlarmManager.cancel(mPendingAlarmIntent);
	}
	if (!endOfMix) {
	    DorbevanApp app = mApp;
	    Intent alarmIntent = new Intent(app, MusicService.class);
	    alarmIntent.setAction("com.dorbevan.service.DorbevanService.action.ACTION_SLEEP_ALARM");
	    // Same component, action and request code give a matching PendingIntent, so cancelling the
	    // previous one leaves at most one sleep alarm.
	    mPendingAlarmIntent = PendingIntent.getService(app, 0, alarmIntent, 0);
	    // RTC_WAKEUP fires at the wall-clock time even while the device sleeps. time is non-null
	    // here, since only the end-of-mix path passes null.
	    mAlarmManager.set(AlarmManager.RTC_WAKEUP, time.getMillis(), mPendingAlarmIntent);
	}

	// The callbacks exist for the following 2 cases:
	// 1. A timer was set, we have a DateTime
	// 2. A timer was set but need to wait until mix finishes, we have a
	// temporary flag so we can skip to the end
	synchronized (mSleepListeners) {
	    for (OnSleepTimerChange listener : mSleepListeners) {
		listener.timerUpdated(time, endOfMix);
	    }

	}
    }

    private void reset() {
	mAlarmCalendar = null;
	mLastSelectedTimer = 0;
    }

    public DateTime getAlarmCalendar() {
	return mAlarmCalendar;
    }

    public long getTimeRemaining() {
	if (getAlarmCalendar() == null)
	    return -1;
	// Milliseconds until the deadline. -1 means no timer, and a deadline already passed also gives
	// a negative value.
	return getAlarmCalendar().toDate().getTime() - new Date().getTime();
    }

    public String getHumanReadableTimeRemaining() {
	if (getAlarmCalendar() == null)
	    return "Not set";
	return Utils.getTimeFormatter(mApp).print(new Period(getTimeRemaining()));
    }

    /**
     * The "feeling sleepy" pop up may be shown if it was shown at most once
     * before, and either never or more than 24 hours ago.
     * 
     * @return true if the pop up may be shown
     */
    public boolean canFeelingSleepyPopupBeShown() {
	int askedSleepyCount = mPreferenceDelegator.getAskedSleepyCount();
	long dateAskedSleepy = mPreferenceDelegator.getDateAskedSleepy();

	// Counts of 2 or more never allow the pop up. A stored date of 0 means it was never shown.
	if (askedSleepyCount <= 1) {
	    // never asked - go ahead for the first time
	    if (dateAskedSleepy == 0) {
		return true;
	    }

	    // check when was asked last time
	    DateTime begin = new DateTime(dateAskedSleepy);
	    DateTime end = DateTime.now();
	    Duration duration = new Duration(begin, end);
	    long hours = duration.getStandardHours();

	    // getStandardHours truncates, so 24h59m gives 24 and is refused. At least 25 full hours
	    // must pass.
	    if (hours > 24) {
		// all good, go ahead with displaying pop up
		return true;
	    }

	}
	return false;
    }

    /**
     * Called when sleep timer was shown when playing so we update stats
     */
    public void feelingSleepyPopupHasBeenShown() {
	// Call this after every showing, so both the date and the count rules stay current.
	mPreferenceDelegator.setDateAskedSleepy(DateTime.now().getMillis());
	mPreferenceDelegator.incrementAskedSleepyCount();
    }

    /**
     * Clears the end of mix flag and the timer and notifies listeners that the
     * timer is deleted.
     */
    public void done() {
	endMix = false;
	reset();
	notifyTimerDeleted();
    }

    /**
     * Used to tell us when the timer has changed.
     * 
     */
    public interface OnSleepTimerChange {
	/**
	 * Used to notify listeners when the timer changes.
	 * 
	 * @param calendar
	 *            The calendar instance at which the timer will shut off.
	 * @param endOfMix
	 *            True if playback stops at the end of the mix.
	 */
	public abstract void timerUpdated(DateTime calendar, boolean endOfMix);

	/**
	 * Used to notify listeners when the timer is deleted.
	 */
	public abstract void timerDeleted();
    }
}
