/*
 * Drives a media player through eight states by looking up each incoming action in a
 * state-by-action table of Transition objects, built once in the constructor. A call to perform
 * takes the current state's row and the action's column, runs the cell's before hook, stores the
 * state that the cell's perform returns, then runs its after hook, which passes the event to every
 * registered StateListener. Empty cells leave the state as it is and are only logged. Each step is
 * added to a bounded breadcrumb trail, and the state field is volatile so isPlaying can read it
 * without taking the machine's lock.
 */
package com.dorbevan.controllers.music;

import com.dorbevan.Config;
import com.dorbevan.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * A simple Transition Table based state machine for a media player.
 */
public class StateMachine {

    /**
     * We will keep a trace of all the transitions done.
     */
    protected final List<String> breadCrumbs = new ArrayList<>();

    /**
     * This is the initial state of SD implementation
     */
    protected volatile SdState state = SdState.IDLE;
    /**
     * Wrapped in a synchronized list, yet every add, remove and notify loop also locks on the list
     * itself, because iterating the list is not covered by the wrapper's per-call locking.
     */
    private final List<StateListener> listeners = Collections.synchronizedList(new ArrayList<StateListener>());
    /**
     * Maximum number of transitions will be STATES_COUNT*TOTAL_ACTIONS (usually will be less!)
     */
    private final Transition[][] transitionTable;
    /**
     * Random for each instance, so the log tags of two machines running side by side can be told
     * apart.
     */
    private final String uniqueId;

    /**
     * The table must be allocated before createDtd runs, since createDtd writes straight into its
     * cells.
     */
    public StateMachine() {
        // Rows are indexed by SdState.state and columns by SdAction.action, giving 8 x 10 = 80
        // cells. A cell left null means that action is not allowed from that state. The custom
        // indices must stay below the enum sizes, or the lookup in perform throws
        // ArrayIndexOutOfBoundsException.
        transitionTable = new Transition[SdState.values().length][SdAction.values().length];
        uniqueId = (UUID.randomUUID()).toString();
        createDtd();
    }

    /**
     * Logs the trail as one line with the crumbs joined by "-->", for example
     * IDLE(PLAY_MIX)-->RETRIEVING(ERROR)[NOT EXIST]. A null list logs nothing.
     */
    private void printBreadcrum(final List<String> list) {
        if (list == null)
            return;

        // Timber's tag applies to the next log call on this thread, so it is set right before each
        // log call here and in perform.
        Timber.tag(getTag());
        Timber.d(StringUtil.join(list, "-->"));
    }

    /**
     * The fixed prefix plus this instance's random id, which keeps the tag distinct for each
     * machine.
     */
    protected String getTag() {
        return "8TPSM-" + uniqueId;
    }

    private SdState getState() {
        return state;
    }

    /**
     * Reads the volatile field without the lock, so the answer reflects the last stored state and
     * may change as soon as a concurrent perform stores a new one.
     */
    public boolean isPlaying() {
        return SdState.PLAYING.equals(state);
    }

    /**
     * Generates transition table.
     */
    private void createDtd() {

        // PLAY_MIX is accepted from every one of the eight states and always lands in RETRIEVING.
        // Listeners hear notifyPlayMix only after the new state is stored.
        transitionTable[SdState.IDLE.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        transitionTable[SdState.PLAYING.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        // From RETRIEVING itself, PLAY_MIX is a self-loop: the state stays RETRIEVING, but
        // listeners still get notifyPlayMix again.
        transitionTable[SdState.RETRIEVING.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        transitionTable[SdState.ERROR.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        transitionTable[SdState.FETCHING_MIX.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        transitionTable[SdState.PREPARED.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        transitionTable[SdState.PREPARING.state][SdAction.PLAY_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyPlayMix();
            }
        };

        // STOP returns to IDLE from six states. It has no cell for IDLE or RETRIEVING, so a STOP
        // issued during retrieval is only logged as missing and the state stays RETRIEVING.
        transitionTable[SdState.PREPARING.state][SdAction.STOP.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.IDLE;
            }

            @Override
            void after() {
                notifyStop();
            }
        };

        transitionTable[SdState.PREPARED.state][SdAction.STOP.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.IDLE;
            }

            @Override
            void after() {
                notifyStop();
            }
        };

        transitionTable[SdState.FETCHING_MIX.state][SdAction.STOP.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.IDLE;
            }

            @Override
            void after() {
                notifyStop();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.STOP.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.IDLE;
            }

            @Override
            void after() {
                notifyStop();
            }
        };

        transitionTable[SdState.PLAYING.state][SdAction.STOP.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.IDLE;
            }

            @Override
            void after() {
                notifyStop();
            }
        };

        transitionTable[SdState.ERROR.state][SdAction.STOP.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.IDLE;
            }

            @Override
            void after() {
                notifyStop();
            }
        };

        // RETRIEVE_COMPLETE moves to PREPARING from RETRIEVING, PAUSED, PLAYING and ERROR. From
        // IDLE, PREPARING, PREPARED or FETCHING_MIX it has no cell and changes nothing.
        transitionTable[SdState.RETRIEVING.state][SdAction.RETRIEVE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARING;
            }

            @Override
            void after() {
                notifyTrackRetrieved();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.RETRIEVE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARING;
            }

            @Override
            void after() {
                notifyTrackRetrieved();
            }
        };

        transitionTable[SdState.PLAYING.state][SdAction.RETRIEVE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARING;
            }

            @Override
            void after() {
                notifyTrackRetrieved();
            }
        };

        transitionTable[SdState.ERROR.state][SdAction.RETRIEVE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARING;
            }

            @Override
            void after() {
                notifyTrackRetrieved();
            }
        };

        // PREPARE_COMPLETE moves to PREPARED from five states, including RETRIEVING, so a machine
        // in RETRIEVING can reach PREPARED without passing through PREPARING.
        transitionTable[SdState.PREPARING.state][SdAction.PREPARE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARED;
            }

            @Override
            void after() {
                notifyTrackPrepared();
            }
        };

        transitionTable[SdState.RETRIEVING.state][SdAction.PREPARE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARED;
            }

            @Override
            void after() {
                notifyTrackPrepared();
            }
        };

        transitionTable[SdState.PLAYING.state][SdAction.PREPARE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARED;
            }

            @Override
            void after() {
                notifyTrackPrepared();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.PREPARE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARED;
            }

            @Override
            void after() {
                notifyTrackPrepared();
            }
        };

        transitionTable[SdState.ERROR.state][SdAction.PREPARE_COMPLETE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PREPARED;
            }

            @Override
            void after() {
                notifyTrackPrepared();
            }
        };

        // PLAY starts playback only from PREPARED or PAUSED. Sending PLAY while already PLAYING
        // has no cell and changes nothing.
        transitionTable[SdState.PREPARED.state][SdAction.PLAY.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PLAYING;
            }

            @Override
            void after() {
                notifyAudioPlay();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.PLAY.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PLAYING;
            }

            @Override
            void after() {
                notifyAudioPlay();
            }
        };

        // PAUSE is accepted only from PREPARED and PLAYING. A second PAUSE while already PAUSED is
        // logged as missing.
        transitionTable[SdState.PREPARED.state][SdAction.PAUSE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PAUSED;
            }

            @Override
            void after() {
                notifyAudioPause();
            }
        };

        transitionTable[SdState.PLAYING.state][SdAction.PAUSE.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.PAUSED;
            }

            @Override
            void after() {
                notifyAudioPause();
            }
        };

        // SKIP_TRACK goes back to RETRIEVING from PLAYING, PAUSED, PREPARING and PREPARED, but not
        // from ERROR, unlike NEXT_TRACK below.
        transitionTable[SdState.PLAYING.state][SdAction.SKIP_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifySkipTrack();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.SKIP_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifySkipTrack();
            }
        };

        transitionTable[SdState.PREPARING.state][SdAction.SKIP_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifySkipTrack();
            }
        };

        transitionTable[SdState.PREPARED.state][SdAction.SKIP_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifySkipTrack();
            }
        };

        // NEXT_TRACK has the same four source states as SKIP_TRACK plus ERROR, and it differs only
        // in which listener callback fires.
        transitionTable[SdState.PLAYING.state][SdAction.NEXT_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyNextTrack();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.NEXT_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyNextTrack();
            }
        };

        transitionTable[SdState.PREPARING.state][SdAction.NEXT_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyNextTrack();
            }
        };

        transitionTable[SdState.PREPARED.state][SdAction.NEXT_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyNextTrack();
            }
        };

        transitionTable[SdState.ERROR.state][SdAction.NEXT_TRACK.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.RETRIEVING;
            }

            @Override
            void after() {
                notifyNextTrack();
            }
        };

        // NEXT_MIX leads to FETCHING_MIX, whose only exits in this table are PLAY_MIX and STOP.
        // Worked case: from PLAYING, perform reads cell [4][5], fires notifyAudioPause while the
        // state is still PLAYING, stores FETCHING_MIX, then fires notifyNextMix.
        transitionTable[SdState.PLAYING.state][SdAction.NEXT_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.FETCHING_MIX;
            }

            // The three NEXT_MIX cells are the only transitions that override before. The pause
            // notice fires even when the old state is PAUSED or ERROR.
            @Override
            void before() {
                notifyAudioPause();
            }

            @Override
            void after() {
                notifyNextMix();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.NEXT_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.FETCHING_MIX;
            }

            @Override
            void before() {
                notifyAudioPause();
            }

            @Override
            void after() {
                notifyNextMix();
            }
        };

        transitionTable[SdState.ERROR.state][SdAction.NEXT_MIX.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.FETCHING_MIX;
            }

            @Override
            void before() {
                notifyAudioPause();
            }

            @Override
            void after() {
                notifyNextMix();
            }
        };

        // The ERROR action has cells only for PLAYING, PAUSED and PREPARING. From any other state,
        // including when perform's catch block redirects to it, it is logged as missing and the
        // state stays put.
        transitionTable[SdState.PLAYING.state][SdAction.ERROR.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.ERROR;
            }

            @Override
            void after() {
                notifyError();
            }
        };

        transitionTable[SdState.PAUSED.state][SdAction.ERROR.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.ERROR;
            }

            @Override
            void after() {
                notifyError();
            }
        };

        transitionTable[SdState.PREPARING.state][SdAction.ERROR.action] = new Transition() {

            @Override
            public SdState perform() {
                return SdState.ERROR;
            }

            @Override
            void after() {
                notifyError();
            }
        };
    }

    /**
     * Adds a state change listener.
     *
     * @param listener new listener
     */
    public void addListener(StateListener listener) {
        // Both checks run under the list lock, so two threads adding the same listener cannot both
        // pass the contains test. Null is ignored, and duplicates are detected by equals.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * Removes a state change listener.
     *
     * @param listener a listener to be removed.
     */
    public void removeListener(StateListener listener) {
        // Null is ignored, and removing a listener that was never added leaves the list unchanged.
        synchronized (listeners) {
            if (listener != null)
                listeners.remove(listener);
        }
    }

    /**
     * POJO class for a state listener
     */
    public static class StateListener {

        /**
         * Called when play mix action is called.
         */
        public void notifyPlayMix() {
        }

        /**
         * Called when there a next mix action
         */
        public void notifyNextMix() {

        }

        /**
         * Called when audio paused.
         */
        public void notifyAudioPause() {
        }

        /**
         * Called when audio started playing.
         */
        public void notifyAudioPlay() {

        }

        /**
         * Called when error occurred during an action performed.
         */
        public void notifyError() {

        }

        /**
         * Called when issuing a track skip action.
         */
        public void notifySkipTrack() {

        }

        /**
         * Called when issuing a next track action.
         */
        public void notifyNextTrack() {

        }

        /**
         * Called when track retrieve request completed.
         */
        public void notifyTrackRetrieved() {

        }

        /**
         * Called when track prepared action completed.
         */
        public void notifyTrackPrepared() {

        }

        /**
         * Called when player stopped.
         */
        public void notifyStop() {

        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyPlayMix() {
        // Callbacks run while the list lock is held, so addListener or removeListener on another
        // thread waits until every callback returns. Listeners are called in the order they were
        // added.
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyPlayMix();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyTrackRetrieved() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyTrackRetrieved();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyTrackPrepared() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyTrackPrepared();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyAudioPlay() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyAudioPlay();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyAudioPause() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyAudioPause();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyNextTrack() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyNextTrack();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifySkipTrack() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifySkipTrack();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyNextMix() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyNextMix();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyError() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyError();
            }
        }
    }

    /**
     * You can listen state changes via StateListener.
     *
     * @see StateListener
     */
    protected void notifyStop() {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                listener.notifyStop();
            }
        }
    }

    /**
     * Performs a transition.
     *
     * @param action SdAction to be performed.
     */
    public synchronized void perform(final SdAction action) {
        // The method is synchronized, so transitions run one at a time. A null action throws here,
        // before any crumb is recorded or any listener is called.
        final Transition transition = transitionTable[getState().state][action.action];
        // Only the latest crumbs are kept, so a long-lived machine's trail stays bounded.
        if (breadCrumbs.size() >= 50) breadCrumbs.remove(0);

        // No cell exists for this pair, so the state is left unchanged, no listener is notified,
        // and the attempt is recorded with a [NOT EXIST] marker, for example IDLE(PAUSE)[NOT
        // EXIST].
        if (transition == null) {
            Timber.tag(getTag());
            Timber.e(String.format(
                    "There is no action %s defined to do a transition from %s state.",
                    action.name(), getState().name()
            ));
            breadCrumbs.add(String.format("%s(%s)[NOT EXIST]", getState().name(), action.name()));

            // The whole trail is printed only on this missing-transition path, and only when the
            // global configuration flag is on; successful transitions never print it.
            if (Config.currentConfiguration.PRINT_BREAD_CRUMBS)
                printBreadcrum(breadCrumbs);

            return;
        }
        // The trim above runs before this add, so the trail never exceeds 50 entries. With 50
        // already stored, the oldest is dropped and this one becomes the 50th.
        breadCrumbs.add(String.format("%s(%s)", getState().name(), action.name()));

        // before sits outside the try block and runs while the old state is still stored.
        transition.before();

        // Captured before the assignment so the log lines below can still name the source state.
        final String fromState = state.name();

        try {
            // The volatile write makes the new state visible to isPlaying callers on other
            // threads. after then runs with the new state already in place for any listener that
            // queries it.
            state = transition.perform();
            Timber.tag(getTag());
            Timber.d(String.format(
                    "*************** from: %s ---(%s)---> to: %s ****************",
                    fromState, action.name(), state.name()));

            // Listener callbacks run here, on the thread that called perform, while the machine's
            // monitor is still held.
            transition.after();

        } catch (final PlayerStateMachineException ex) {

            Timber.tag(getTag());
            // The message names the source state and the attempted action. The ERROR action that
            // follows logs either its own transition or a missing cell.
            Timber.e(ex, String.format(
                    "Got an PSM exception from: %s ---(%s)---> to: READY (Redirecting to ERROR state)",
                    fromState, action
            ));

            // A recursive call on the same thread; the machine's monitor is reentrant, so it does
            // not block. The ERROR cell for the state stored at this point decides whether the
            // machine actually enters ERROR.
            perform(SdAction.ERROR);
        }
    }

    /**
     * An inner class, so each cell can call the enclosing machine's notify methods. perform only
     * chooses the target state and the caller stores it, so cells never write the state field
     * themselves.
     */
    private abstract class Transition {

        /**
         * The pre-action code if you want to take an action BEFORE state transition done.
         */
        void before() {
        }

        /**
         * The action code which will be executed at the time of state transition.
         *
         * @return Returns the new transitioned state
         * @throws PlayerStateMachineException Thrown when a PlayerStateMachineException occurred.
         */
        abstract SdState perform() throws PlayerStateMachineException;

        /**
         * The post-action code if you want to take an action after state transition done.
         */
        void after() {
        }
    }

    /**
     * SdState for State Machine
     */
    public enum SdState {

        /**
         * Initial state
         */
        IDLE(0),

        /**
         * While retrieving track
         */
        RETRIEVING(1),

        /**
         * While preparing the track
         */
        PREPARING(2),

        /**
         * While track prepared
         */
        PREPARED(3),

        /**
         * While audio playing
         */
        PLAYING(4),

        /**
         * While audio paused
         */
        PAUSED(5),

        /**
         * While retrieving mix
         */
        FETCHING_MIX(6),

        /**
         * When an error occurred
         */
        ERROR(7);

        /**
         * The row index into the transition table. The values 0 to 7 follow the declaration order,
         * and each must stay below SdState.values().length, which sizes the rows.
         */
        int state;

        SdState(int i) {
            state = i;
        }
    }

    /**
     * SdActions for State Machine
     */
    public enum SdAction {

        PLAY_MIX(0),

        RETRIEVE_COMPLETE(1),

        PREPARE_COMPLETE(2),

        PLAY(3),

        PAUSE(4),

        NEXT_MIX(5),

        SKIP_TRACK(6),

        NEXT_TRACK(7),

        ERROR(8),

        STOP(9);

        /**
         * The column index into the transition table. The values 0 to 9 follow the declaration
         * order, and each must stay below SdAction.values().length, which sizes the columns.
         */
        int action;

        SdAction(int i) {
            action = i;
        }
    }
}
