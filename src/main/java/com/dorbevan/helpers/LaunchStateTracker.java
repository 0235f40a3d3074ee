/*
 * Keeps one current State and moves it as the launch code calls the step methods; each move logs
 * the old and new state with the elapsed time. A delayed Runnable on the main looper turns on
 * status display after SLOW_LAUNCH_DELAY_MS, and from then on every move refreshes the status
 * text. finish() and showingNoNetworkDialog() cancel that timer. proceedWithStart() sets the start
 * time, so moves before it log 0 ms.
 */
package com.dorbevan.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextSwitcher;

import com.dorbevan.R;
import com.dorbevan.commons.ui.AnimatableIcon;

import timber.log.Timber;

/**
 * Follows the splash screen through the launch steps. Each step is logged with the time since
 * start; when the launch takes longer than SLOW_LAUNCH_DELAY_MS the logo starts animating and the
 * status line says what is still going on.
 */
public class LaunchStateTracker {

    /**
     * Counted from the latest proceedWithStart() while no status is shown, since each such call
     * reposts the timer; e.g. a retry 1500 ms after start moves the trigger to 3500 ms after
     * start.
     */
    private static final long SLOW_LAUNCH_DELAY_MS = 2000;

    private enum State {
        /**
         * A messageId of 0 means no text: showMessage() skips IDLE and FINISHED, leaving whatever
         * text was last shown in place.
         */
        IDLE(0), STARTING(R.string.loading), NO_NETWORK(R.string.internet_fail),
        /**
         * SETTINGS_ERROR shares the loading text, so an error fetching settings does not change
         * what the user sees.
         */
        FETCHING_SETTINGS(R.string.loading), SETTINGS_ERROR(R.string.loading),
        SETTINGS_FETCHED(R.string.loading), FETCHING_HOME_DATA(R.string.loading),
        HOME_DATA_RECEIVED(R.string.loading), UPDATING_PASSWORD(R.string.loading), FINISHED(0);

        final int messageId;

        State(int messageId) {
            this.messageId = messageId;
        }
    }

    private final Context mContext;
    private final AnimatableIcon mLogo;
    private final TextSwitcher mStatusText;
    /**
     * Bound to the main looper, so the slow-launch runnable touches the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private State mState = State.IDLE;
    /**
     * Stays 0 until the first proceedWithStart() and acts as the not-started flag, so later
     * retries keep the first start time.
     */
    private long mStartTime;
    /**
     * Once true, every state change refreshes the status text; set by the timer or by the
     * no-network dialog, and cleared only by finish().
     */
    private boolean mShowingStatus;
    /**
     * The string last written, so moves between states with the same text leave the TextSwitcher
     * alone; e.g. FETCHING_SETTINGS to SETTINGS_FETCHED, both R.string.loading, writes nothing.
     */
    private int mShownMessageId;

    private final Runnable mSlowLaunchRunnable = new Runnable() {
        @Override
        public void run() {
            mShowingStatus = true;
            if (mLogo != null) {
                mLogo.setAnimationState(AnimatableIcon.STATE_VISIBLE_ANIMATED);
            }
            showMessage();
        }
    };

    public LaunchStateTracker(Context context, AnimatableIcon logo, TextSwitcher statusText) {
        mContext = context;
        mLogo = logo;
        mStatusText = statusText;
    }

    /**
     * Called on every (re)try; the slow-launch timer starts on the first.
     */
    public void proceedWithStart() {
        if (mStartTime == 0) {
            mStartTime = SystemClock.elapsedRealtime();
        }
        moveTo(State.STARTING);
        if (mShowingStatus) {
            // A retry after the no-network dialog: the status is already on screen.
            if (mLogo != null) {
                mLogo.setAnimationState(AnimatableIcon.STATE_VISIBLE_ANIMATED);
            }
        } else {
            // Removing first keeps at most one pending timer when retries call this again.
            mHandler.removeCallbacks(mSlowLaunchRunnable);
            mHandler.postDelayed(mSlowLaunchRunnable, SLOW_LAUNCH_DELAY_MS);
        }
    }

    /**
     * The launch waits on the user here, so the logo stops and the status names the problem.
     */
    public void showingNoNetworkDialog() {
        // Cancelled first so the timer cannot fire while the dialog is up and set the logo
        // animating again.
        mHandler.removeCallbacks(mSlowLaunchRunnable);
        moveTo(State.NO_NETWORK);
        // If the status was already showing, moveTo() above has written the text and the
        // showMessage() call below finds it already shown and does nothing.
        mShowingStatus = true;
        if (mLogo != null) {
            mLogo.setAnimationState(AnimatableIcon.STATE_VISIBLE_STATIC);
        }
        showMessage();
    }

    public void fetchingSettings() {
        moveTo(State.FETCHING_SETTINGS);
    }

    public void errorFetchingSettings() {
        moveTo(State.SETTINGS_ERROR);
    }

    public void settingsFetched() {
        moveTo(State.SETTINGS_FETCHED);
    }

    public void fetchingHomeData() {
        moveTo(State.FETCHING_HOME_DATA);
    }

    public void homeDataReceived() {
        moveTo(State.HOME_DATA_RECEIVED);
    }

    public void updatingPassword() {
        moveTo(State.UPDATING_PASSWORD);
    }

    public void finish() {
        mHandler.removeCallbacks(mSlowLaunchRunnable);
        moveTo(State.FINISHED);
        // The logo is stopped only when the slow-launch path or a retry started it; a fast launch
        // leaves the logo as it was.
        if (mShowingStatus && mLogo != null) {
            mLogo.setAnimationState(AnimatableIcon.STATE_VISIBLE_STATIC);
        }
        // Cleared so that moves after finishing no longer write status text.
        mShowingStatus = false;
    }

    private void moveTo(State state) {
        // Before proceedWithStart() there is no start time, so early moves log 0 ms instead of the
        // time since boot.
        long elapsed = mStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - mStartTime;
        Timber.d("Launch state %s -> %s after %d ms", mState, state, elapsed);
        mState = state;
        if (mShowingStatus) {
            showMessage();
        }
    }

    private void showMessage() {
        // A null status view only disables the text; comparing with mShownMessageId keeps the
        // TextSwitcher from switching in the same string again.
        if (mStatusText == null || mState.messageId == 0 || mState.messageId == mShownMessageId) {
            return;
        }
        mShownMessageId = mState.messageId;
        mStatusText.setText(mContext.getString(mState.messageId));
    }
}
