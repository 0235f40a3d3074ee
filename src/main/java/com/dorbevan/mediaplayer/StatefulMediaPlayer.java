/*
 * Guards calls into the underlying player with an explicit state machine, so commands that are
 * illegal in the current state are skipped instead of forwarded. Commands such as start, pause,
 * stop, prepare and seekTo first ask perform for a transition from the current state. Only when
 * one exists is the state advanced and the superclass method invoked. The constructor wraps the
 * preparation, completion, error and info callbacks, so state and the buffering flag stay in step
 * even without client listeners. The autoplay flag links commands to asynchronous preparation and
 * decides whether a finished prepare starts or pauses playback.
 */
package com.dorbevan.mediaplayer;

import android.content.Context;

import com.dorbevan.Config;
import com.dorbevan.controllers.music.PlayerStateMachineException;
import com.dorbevan.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Wrapper over Android Media Player.
 * Adds state machine for states and transition of MediaPlayer.
 */
public class StatefulMediaPlayer extends GenericMediaPlayer {

	/**
	 * Each constant's int is its row index in the transition table, which is sized by
	 * values().length, so it must equal the constant's position in the declaration.
	 */
	public enum SdState {IDLE(0), INITIALIZED(1), PREPARING(2), PREPARED(3), STARTED(4), PAUSED(5), STOPPED(6), COMPLETE(7), ERROR(8), END(9);
    int state;

    SdState(int s){
        state = s;
    }
    }

    /**
     * Each constant's int is its column index in the transition table and must match its
     * declaration position.
     */
    public enum SdAction {RESET(0), SET_DATA_SOURCE(1), SEEK(2), PREPARE(3), PREPARED(4), START(5), PAUSE(6), STOP(7), PLAYBACK_COMPLETED(8);
        int action;

        SdAction(int a){
            action = a;
        }
    }

    /**
     * Logs the trail joined with "-->" under the tag used throughout this class; a null list is
     * ignored.
     */
    private static void printBreadcrum(List<String> breadcrum) {
		if (breadcrum == null) return;
		Timber.tag("8TPSM");
		Timber.d(StringUtil.join(breadcrum, "-->"));
	}

    //current state
    protected volatile SdState state;
	/**
	 * Trail of recent state(action) steps, appended only by perform and capped at 50 entries.
	 */
	protected final List<String> breadCrumbs = new ArrayList<>();

    //transitions
    private final Transition[][] transitions;

    /**
     * Set true by start and false by pause and stop. It is read by isPlaying and when asynchronous
     * preparation finishes, to choose between starting and pausing.
     */
    private boolean autoplay;
    /**
     * Follows buffering begin/end info events only; state transitions never touch it.
     */
    private boolean buffering;

    /**
     * StatefulMediaPlayer Constructor
     *
     * @param context the context the player runs in
     * @param mediaPlayerFactory the factory that creates the underlying player
     */
    public StatefulMediaPlayer(Context context, IMediaPlayerFactory mediaPlayerFactory) {
        super(context, mediaPlayerFactory);

        //init the state of player
        state = SdState.IDLE;

        int transitionsCount[] = new int[2];
        transitionsCount[0] = SdState.values().length;
        transitionsCount[1] = SdAction.values().length;

        //init the transitions
        transitions = new Transition[transitionsCount[0]][transitionsCount[1]];

        //create the state machine
        createDtd();

        // Registering null wrappers installs the state-tracking callbacks even if the client never
        // sets its own listeners.
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
    }

    public SdState getState() {
        return state;
    }

    /**
     * Here we define an explicit state machine of MediaPlayer so that we can be sure and consistent.
     */
    private void createDtd() {
        // A cell left null is an illegal state/action pair that perform rejects. ERROR and END
        // have no outgoing transitions, so only reset, which sets the state directly, leaves them.
        transitions[SdState.IDLE.state][SdAction.SET_DATA_SOURCE.action]   = new Transition() {
            SdState perform() {
                return SdState.INITIALIZED;
            }
        };

        transitions[SdState.INITIALIZED.state][SdAction.PREPARE.action]     = new Transition() {
            SdState perform() {
                return SdState.PREPARING;
            }
        };

        // A stopped player must be prepared again before it can play, because STOPPED accepts no
        // START.
        transitions[SdState.STOPPED.state][SdAction.PREPARE.action]         = new Transition() {
            SdState perform() { 
                return SdState.PREPARING; 
            }
        };

        transitions[SdState.PREPARING.state][SdAction.PREPARED.action]      = new Transition() {
            SdState perform() {
                return SdState.PREPARED;
            }
        };

        transitions[SdState.PREPARED.state][SdAction.START.action]          = new Transition() {
            SdState perform() {
                return SdState.STARTED;
            }
        };
        transitions[SdState.PREPARED.state][SdAction.STOP.action]           = new Transition() {
            SdState perform() {
                return SdState.STOPPED;
            }
        };
        // Seeking keeps the current state and is allowed only in PREPARED, STARTED and PAUSED.
        transitions[SdState.PREPARED.state][SdAction.SEEK.action]           = new Transition() {
            SdState perform() {
                return SdState.PREPARED;
            }
        };

        transitions[SdState.STARTED.state][SdAction.SEEK.action]            = new Transition() {
            SdState perform() {
                return SdState.STARTED;
            }
        };
        transitions[SdState.STARTED.state][SdAction.STOP.action]            = new Transition() {
            SdState perform() {
                return SdState.STOPPED;
            }
        };
        transitions[SdState.STARTED.state][SdAction.PAUSE.action]           = new Transition() {
            SdState perform() {
                return SdState.PAUSED;
            }
        };
        transitions[SdState.STARTED.state][SdAction.PLAYBACK_COMPLETED.action] = new Transition() {
            SdState perform() {
                return SdState.COMPLETE;
            }
        };

        transitions[SdState.PAUSED.state][SdAction.START.action]            = new Transition() {
            SdState perform() {
                return SdState.STARTED;
            }
        };
        transitions[SdState.PAUSED.state][SdAction.SEEK.action]             = new Transition() {
            SdState perform() {
                return SdState.PAUSED;
            }
        };
        transitions[SdState.PAUSED.state][SdAction.STOP.action]             = new Transition() {
            SdState perform() {
                return SdState.STOPPED;
            }
        };

        // COMPLETE accepts only STOP, so replaying finished media goes through STOPPED and PREPARE
        // again.
        transitions[SdState.COMPLETE.state][SdAction.STOP.action]           = new Transition() {
            SdState perform() {
                return SdState.STOPPED;
            }
        };
    }

    /**
     * Moves the state machine along the transition defined for the given action from the current state.
     *
     * @param action the action to apply
     * @return true if a transition was defined and performed
     */
	private synchronized boolean perform(SdAction action) {
        // Example: in PAUSED (5) with START (5), cell [5][5] holds the move to STARTED. In IDLE
        // (0) with START, cell [0][5] is null and false is returned.
        Transition transition = transitions[getState().state][action.action];
        // Only the latest crumbs are kept, so a long-lived player's trail stays bounded.
        if (breadCrumbs.size() >= 50) breadCrumbs.remove(0);
        // Returning false makes the caller skip the underlying player call and leaves the state
        // unchanged.
        if(transition == null) {
            Timber.tag("8TPSM");
            Timber.e(String.format("There is no action %s defined to do a transition from %s state.", action.name(), getState().name()));
            breadCrumbs.add(String.format("%s(%s)[NOT EXIST]", getState().name(), action.name()));
			if (Config.currentConfiguration.PRINT_BREAD_CRUMBS) printBreadcrum(breadCrumbs);
            return false;
        }

        breadCrumbs.add(String.format("%s(%s)", getState().name(), action.name()));
        String prevState = state.name();

        // If the transition throws, state keeps its previous value and false is returned.
        try{
            state = transition.perform();
            Timber.tag("8TPSM");
            Timber.d("*************** from: %s ---(%s)---> to: %s ****************", prevState, action.name(), state.name());
        } catch (PlayerStateMachineException e) {
            Timber.tag("8TPSM");
            Timber.e(e,"Got an PSM exception from: %s ---(%s)---> to: READY (Redirecting to ERROR state)", prevState, action);
            return false;
        }
        return true;
    }

    public void setDataSource(String path) throws IOException {
        if(perform(SdAction.SET_DATA_SOURCE)) {
            super.setDataSource(path);
        }
    }

    public void pause() throws IllegalStateException {
        autoplay = false;
        if(perform(SdAction.PAUSE)) {
            super.pause();
        }
    }

    public void start() throws IllegalStateException {
        // autoplay is set before the check. A start requested while still PREPARING is rejected by
        // the table but is still honoured when the prepared callback fires.
        autoplay = true;
        if(perform(SdAction.START)) {
            super.start();
        }
    }

    public void stop() throws IllegalStateException {
        autoplay = false;
        if(perform(SdAction.STOP)) {
            super.stop();
        }
    }

    public void prepare() throws IOException, IllegalStateException {
        if(perform(SdAction.PREPARE)) {
            super.prepare();
            // Synchronous preparation is done once super.prepare returns, so the state jumps
            // straight to PREPARED. If that call throws, the state stays PREPARING.
            state = SdState.PREPARED;
        }
    }

    public void prepareAsync() throws IllegalStateException {
        if(perform(SdAction.PREPARE)) {
            // The state stays PREPARING until the prepared callback performs PREPARED.
            super.prepareAsync();
        }
    }

    public void seekTo(int currentSeekPointMs) throws IllegalStateException {
        if(perform(SdAction.SEEK)) {
            super.seekTo(currentSeekPointMs);
        }
    }

    public void release() {
        // This bypasses the table, and END has no transitions, so every later action is rejected.
        state = SdState.END;
        super.release();
    }

    public void reset() {
        // Returns to IDLE from any state, including ERROR and END, without consulting the table.
        state = SdState.IDLE;
        super.reset();
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Any error moves to ERROR whatever the current state. Without a client listener,
                // the error is reported as unhandled.
                state = SdState.ERROR;
                return listener != null && listener.onError(mp, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Completion is accepted only from STARTED; otherwise the client listener is not
                // called.
                if (perform(SdAction.PLAYBACK_COMPLETED)) {
                    state = SdState.COMPLETE;
                    if (listener != null) {
                        listener.onCompletion(iMediaPlayer);
                    }
                }
            }
        });
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                // Only a player in PREPARING accepts this. The client listener runs before the
                // autoplay check, so it can change autoplay through setAutoplay.
                if (perform(SdAction.PREPARED)) {
                    state = SdState.PREPARED;
                    if (listener != null) {
                        listener.onPrepared(mediaPlayer);
                    }
                    if(autoplay) {
                        StatefulMediaPlayer.this.start();
                    } else {
                        // The table has no PAUSE from PREPARED, so this call clears autoplay and
                        // leaves the state PREPARED. Both this call and start are virtual and
                        // reach subclass overrides.
                        pause();
                    }
                }
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The event counts as handled only when the client listener returns true; the
                // buffering cases only update the flag.
                boolean result = false;
                switch (what) {
                    case BUFFERING_BEGIN:
                        buffering = true;
                        break;
                    case BUFFERING_END:
                        buffering = false;
                        break;
                }
                if (listener != null && listener.onInfo(mp, what, extra)) {
                    result = true;
                }
                return result;
            }
        });
    }

    public boolean isPrepared() {
        // Covers every state reached after preparation finished, including STOPPED, which still
        // needs PREPARE before START.
        return state == SdState.PREPARED || state == SdState.STARTED || state == SdState.STOPPED || state == SdState.PAUSED || state == SdState.COMPLETE;
    }

    public boolean isInError() {
        return state == SdState.ERROR;
    }

    public boolean isPreparing() {
        return state == SdState.PREPARING;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isComplete() {
        return state == SdState.COMPLETE;
    }

    public boolean isPlaying() {
        // Also true while preparing or prepared with autoplay set, so a start queued before
        // preparation completes reads as playing.
        return state == SdState.STARTED
                || (state == SdState.PREPARING || state == SdState.PREPARED) && autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    protected String getTag() {
        return "8TPSM";
    }
    //transitions
    private abstract class Transition {
        /**
         * perform catches the checked exception declared here; none of the transitions in
         * createDtd throws it.
         */
        abstract SdState perform() throws PlayerStateMachineException;
    }
}
