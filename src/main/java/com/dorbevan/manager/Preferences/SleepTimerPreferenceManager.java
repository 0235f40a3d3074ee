/*
 * Tracks how many times the user was asked about feeling sleepy, and when, under two literal keys
 * in the parent's store. Unlike the parent, writes here use commit, which saves before returning.
 */
package com.dorbevan.manager.Preferences;

import android.content.Context;

public class SleepTimerPreferenceManager extends PreferenceManager {

    private static final String ASK_FEELING_SLEEPY_COUNT = "ASK_FEELING_SLEEPY_COUNT";
    private static final String ASK_FEELING_SLEEPY_DATE = "ASK_FEELING_SLEEPY_DATE";

    public SleepTimerPreferenceManager(Context context) {
        super(context);
    }

    public int getAskedSleepyCount() {
        return sharedPreferences.getInt(ASK_FEELING_SLEEPY_COUNT, 0);
    }

    /**
     * 0 means never recorded; the unit is whatever setDateAskedSleepy was given.
     */
    public long getDateAskedSleepy() {
        return sharedPreferences.getLong(ASK_FEELING_SLEEPY_DATE, 0);
    }

    public void setDateAskedSleepy(long date) {
        sharedPreferences.edit()
                .putLong(ASK_FEELING_SLEEPY_DATE, date)
                .commit();
    }

    public void incrementAskedSleepyCount() {
        // Starts from 0 when nothing is stored, so the first call writes 1.
        int current = getAskedSleepyCount() + 1;
        sharedPreferences.edit()
                .putInt(ASK_FEELING_SLEEPY_COUNT, current)
                .commit();
    }

}
