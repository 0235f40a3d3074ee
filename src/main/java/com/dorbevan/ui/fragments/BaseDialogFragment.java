/*
 * Gives dialog fragments the app object in onCreate and uses it to log a page-view event on each
 * resume and a back navigation on each dismiss. Subclasses supply the event through
 * getPageViewEvent.
 */
package com.dorbevan.ui.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.application.DorbevanApp;

/**
 * Base dialog class that logs a page view on resume and a back navigation on dismiss.
 */

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onCreate; onResume and onDismiss rely on it having been set first.
     */
    protected DorbevanApp mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (DorbevanApp) getActivity().getApplicationContext();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        mApp.getEventTracker().logBackNavigation();
    }

    @Override
    public void onResume() {
        super.onResume();
        mApp.getEventTracker().logTempNavigationEvent(getPageViewEvent());
    }

    /**
     * Final, so every subclass reports its host activity as its context.
     */
    @Override
    public final Context getContext() {
        return getActivity();
    }


    protected abstract EventObject getPageViewEvent();
}
