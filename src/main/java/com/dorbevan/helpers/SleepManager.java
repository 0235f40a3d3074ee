package com.dorbevan.helpers;

import android.content.Context;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.manager.SleeperTimerController;

import org.joda.time.DateTime;

/**
 * Decides when playback should pause at the end of a mix. Registers itself with the controller, so
 * it receives timer changes from construction on.
 */
public class SleepManager implements SleeperTimerController.OnSleepTimerChange {

    private final DorbevanApp mApp;
    private boolean pauseAtEndOfMix = false;
    private Mix currentMix;
    private boolean waitingForMixStart;

    public SleepManager(Context context, SleeperTimerController sleeperTimerController) {
        mApp = (DorbevanApp) context.getApplicationContext();
        sleeperTimerController.register(this);
    }

    @Override
    public void timerDeleted() {
        pauseAtEndOfMix = false;
    }

    @Override
    public void timerUpdated(DateTime sleepTime, boolean shouldPauseAtEndOfMix) {
        // The tracker is told about every timer update, including ones that do not pause at mix
        // end.
        mApp.getTracker().setSleepTimer();
        if (shouldPauseAtEndOfMix) {
            // The mix loaded now is the one to finish; with none loaded, the next mix to start is.
            currentMix = mApp.getPlaybackUIController().getCurrentMix();
            waitingForMixStart = currentMix == null;
            pauseAtEndOfMix = true;
        }
    }

    public boolean isPauseAtEndOfMix(Mix mix) {
        // The reference is the mix loaded when the timer was set, or else the first mix seen after
        // it, and never pauses. Example: A gives false (A is stored), A again gives false, then B
        // gives true.
        if (waitingForMixStart) {
            currentMix = mix;
            waitingForMixStart = false;
            return false;
        }
        // Only a mix with a different id from the reference can return the pause flag.
        if (currentMix != null) {
            // don't pause while the same mix is still playing
            if (currentMix.id == mix.id) {
                return false;
            }
        }
        return pauseAtEndOfMix;
    }

    public void done() {
        // Clears the flag before telling the shared controller the timer is finished.
        pauseAtEndOfMix = false;
        SleeperTimerController sleepController = SleeperTimerController.getInstance(mApp);
        sleepController.done();
    }
}
