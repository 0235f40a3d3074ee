package com.dorbevan.manager;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.service.DorbevanService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/** Handle Sleep Alarm logic.
 * ALarm manager puts it in a pending intent.
 */
public class SleeperManager {

	private ArrayList<String> minutesList;

	private Vector<OnSleepTimerChange> sleepListeners = new Vector<SleeperManager.OnSleepTimerChange>();

	



	/******************************************************
	 	Interface
	 ******************************************************/
	
	public static interface OnSleepTimerChange {
		public void timerUpdated(DateTime cal);
		public void musicHasBeenPaused();
		public void timerDeleted();
	}




	
	private int _lastSelectedTimer = 0;
	private DateTime _alarmCalendar;

	private AlarmManager alarmManager = getAlarmManager();
	private PendingIntent pendingIntent = getPendingIntent();
	
	
	public SleeperManager() {
		initItems();
		minutesList.add(0, DorbevanApp.getInstance().getApplicationContext().getString(R.string.never));
	}

	private void initItems() {
		String[] minutes = DorbevanApp.getInstance().getResources().getStringArray(R.array.sleepAlarmValues);
		minutesList = new ArrayList<String>(Arrays.asList(minutes));
		ArrayList<String> tempList = new ArrayList<String>(minutesList.size());

		for(String item : minutesList) { //we'll add ' minutes' to the end of each item
			StringBuilder sb = new StringBuilder();
			sb.append(item).append(" ").append(DorbevanApp.getInstance().getApplicationContext().getString(R.string.minutes));
			tempList.add(sb.toString());
		}

		minutesList = tempList;

		// FeelingSleepyPopup initialization
		initFeelingSleepyPreferences();
	}

	/******************************************************
	 *      Utilities
	 ******************************************************/

	public void register(OnSleepTimerChange listener) {
		if(!sleepListeners.contains(listener)) {
			sleepListeners.add(listener);
		}
	}

	public void unregister(OnSleepTimerChange listener) {
		sleepListeners.remove(listener);
	}


	public void cancel() {
		alarmManager.cancel(pendingIntent);
		_alarmCalendar = null;
	}


	public void set(DateTime calendar) {
		if(calendar != null) {
			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getMillis(), pendingIntent);
			_alarmCalendar = calendar;
			DorbevanApp.getInstance().getTracker().setSleepTimer();
		}
	}


	private PendingIntent getPendingIntent() {
		Intent i = new Intent(DorbevanApp.getInstance().getApplicationContext(), DorbevanService.class);
		//we send the info via the intent that the alarm has been triggered
		i.putExtra("EVENT_TRIGGERED_BY_ALARM", true);
		i.setAction("com.dorbevan.service.DorbevanService.action.AUDIO_PAUSE");

		return PendingIntent.getService(DorbevanApp.getInstance().getApplicationContext(), 0, i, 0);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) DorbevanApp.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	}


	public String[] getMinutesList() {
		String[] returnValue = new String[minutesList.size()];
		return minutesList.toArray(returnValue);
	}


	public void showSleepTimerDialog(Context context) {
		//record the fact that the user is interested in the sleep timer
		DorbevanApp.getInstance().getTracker().onSleepTimer();
		
		AlertDialog.Builder builder;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context);
		} else {
			//we use the dark theme on honeycomb and upper
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		}

		builder.setTitle(context.getString(R.string.stop_playback_after))

		.setSingleChoiceItems(DorbevanApp.getInstance().getSleeperManager().getMinutesList(), _lastSelectedTimer, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				int value;
				DateTime dt;
				_lastSelectedTimer = which;

				value = getTimeFromString(DorbevanApp.getInstance().getSleeperManager().getMinutesList()[which]);

				if(which == 0) {
					//means we have chosen never. We have to reset/cancel the alarm
					DorbevanApp.getInstance().getSleeperManager().cancel();
					notifyTimerDeleted();
				} else {
					//else we just set a new alarm 
					dt = new DateTime().plusMinutes(value);

					DorbevanApp.getInstance().getSleeperManager().set(dt);
					notifyTimerUpdated(dt);
				}

				dialog.dismiss();

			}

		})

		.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		})

		.show();
	}

	private int getTimeFromString(String value) {
		int i = 0;

		if(value != null) {
			try {
				String returnValue = value.replace(DorbevanApp.getInstance().getApplicationContext().getString(R.string.minutes), "");
				/** isn't super safe. We depend on that whatever after the number is text followed by a space **/
				returnValue = returnValue.trim();
				i = Integer.valueOf(returnValue);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return i;
	}

	private void notifyTimerDeleted() {
		reset();
		Enumeration<OnSleepTimerChange> listeners = sleepListeners.elements();

		while(listeners.hasMoreElements()) {
			OnSleepTimerChange listener = listeners.nextElement();
			listener.timerDeleted();
		}
	}

	private void notifyTimerUpdated(DateTime calendar) {
		Enumeration<OnSleepTimerChange> listeners = sleepListeners.elements();

		while(listeners.hasMoreElements()) {
			OnSleepTimerChange listener = listeners.nextElement();
			listener.timerUpdated(calendar);
		}
	}

	public void sleepAlarmOccurred() {
		reset();
		Enumeration<OnSleepTimerChange> listeners = sleepListeners.elements();

		while(listeners.hasMoreElements()) {
			OnSleepTimerChange listener = listeners.nextElement();
			listener.musicHasBeenPaused();
		}
	}


	private void reset() {
		_alarmCalendar = null;
		_lastSelectedTimer = 0;
	}


	public DateTime getAlarmCalendar() {
		return _alarmCalendar;
	}

	public boolean canFeelingSleepyPopupBeShown() {
		//get the number of times the popup has been asked
		int askedCount = DorbevanApp.getInstance().getSharedPreferencesManager().sharedPreferences.getInt("SHARED_PREFERENCE_ASK_FOR_SLEEP_TIMER", 0);
		
		//get the date of the last time it was shown
		DateTime shownDate;
		Duration d;
		
		long dateTimeRaw;
		
		dateTimeRaw = DorbevanApp.getInstance().getSharedPreferencesManager().sharedPreferences.getLong("SHARED_PREFERENCE_ASK_FEELING_SLEEPY_DATE_ASKED", 0);
		
		
		
		//has it been asked too many times already?
		if(askedCount > 1) return false;
		//never shown before
		else if(dateTimeRaw == 0) return true;
		else {
			//only show again if the last time is more than 24 hours ago
			shownDate = new DateTime(dateTimeRaw);
			d = new Duration(shownDate, DateTime.now());
			
			if(d.getStandardHours() > 24) {
				return true;
			} else {
				return false;
			}
		}
	}

	public void feelingSleepyPopupHasBeenShown() {
		//store when the popup was shown and update the number of times it has been shown
		DorbevanApp.getInstance().getSharedPreferencesManager().setSharedPreference("SHARED_PREFERENCE_ASK_FEELING_SLEEPY_DATE_ASKED", DateTime.now().getMillis());
		int i = DorbevanApp.getInstance().getSharedPreferencesManager().sharedPreferences.getInt("SHARED_PREFERENCE_ASK_FOR_SLEEP_TIMER", 0);
		i ++;
		DorbevanApp.getInstance().getSharedPreferencesManager().setSharedPreference("SHARED_PREFERENCE_ASK_FOR_SLEEP_TIMER", i);
	}
	
	private void initFeelingSleepyPreferences() {
		if(!DorbevanApp.getInstance().getSharedPreferencesManager().sharedPreferences.contains("SHARED_PREFERENCE_ASK_FOR_SLEEP_TIMER")) {
			DorbevanApp.getInstance().getSharedPreferencesManager().setSharedPreference("SHARED_PREFERENCE_ASK_FOR_SLEEP_TIMER", 0);
			DorbevanApp.getInstance().getSharedPreferencesManager().setSharedPreference("SHARED_PREFERENCE_ASK_FEELING_SLEEPY_DATE_ASKED", (long)0);
		}
	}
}
