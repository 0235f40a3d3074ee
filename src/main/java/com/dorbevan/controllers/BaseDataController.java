/*
 * Provides the shared base for data controllers: a synchronized listener list, the owning
 * application object, and a purge clock started at construction. Subclasses supply purge and
 * reset; canPurge tells them whether the five-minute threshold has passed.
 */
package com.dorbevan.controllers;

import android.content.Context;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.ui.listeners.BaseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public abstract class BaseDataController<E extends BaseListener> {

    protected final List<E> mListeners = Collections.synchronizedList(new ArrayList<E>());
    protected DateTime mLastPurge;
    protected final DorbevanApp mApp;
    public static final int PURGE_THRESHOLD_FOR_UI_HIDDEN_IN_MINUTES = 5;

    protected BaseDataController(Context context) {
        this.mApp = (DorbevanApp) context.getApplicationContext();
        mLastPurge = DateTime.now();
    }

    public void addDataChangeListener(E listener) {
        // Checking and adding happen under one lock so two threads cannot both add the same
        // listener; null and duplicate listeners are ignored.
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeDataChangeListener(E listener) {

        if (listener != null) {
            mListeners.remove(listener);
        }

    }

    protected boolean canPurge() {
        // The check uses a strict greater-than on whole minutes, so six minutes since the last
        // purge gives true, and exactly five gives false.
        return mLastPurge == null || Minutes.minutesBetween(mLastPurge, DateTime.now()).getMinutes() > PURGE_THRESHOLD_FOR_UI_HIDDEN_IN_MINUTES;
    }

    public abstract void purge();

    public abstract void reset();
}
