/*
 * Tracks a State for each Action in a table and tells every registered listener whenever a status
 * is stored. The request methods are shorthands that each pass one fixed State to setActionStatus.
 * STATE_REMOVE and cancelAction both drop an action from the table without notifying anyone.
 * getActionStatus reports STATE_NOT_FOUND for any action that has no entry.
 */
package com.dorbevan.core;

import timber.log.Timber;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ActionController {

    /**
     * Latest status per action; an entry exists from the first non-removal status until it is
     * removed, cancelled or cleared.
     */
    private Hashtable<Action, State> monitoredActions;
    /**
     * Listeners in registration order, with no duplicates because register checks before adding.
     */
    private Vector<ActionListener> actionListeners;

    /**
     * STATE_REMOVE is a command rather than a stored state: setActionStatus turns it into a
     * removal, so getActionStatus never returns it.
     */
    public enum State {
        STATE_REMOVE, // used to remove a monitored action
        STATE_NOT_FOUND, // does not monitor
        STATE_INPROGRESS,
        STATE_DONE,
        STATE_ERROR,
        STATE_ERROR_5xx,
        STATE_START,
        STATE_FROZEN,
        STATE_FUTURE_POST,
        STATE_FORCE_START
    }

    public ActionController() {
        monitoredActions = new Hashtable<Action, ActionController.State>();
        actionListeners = new Vector<ActionListener>();
    }

    /**
     * Null actions are ignored. Any other status overwrites the previous one, and listeners are
     * told even when the value has not changed.
     */
    public void setActionStatus(Action action, State newStatus) {
        if (action != null) {
            if (newStatus == State.STATE_REMOVE) {
                monitoredActions.remove(action);
            } else {
                monitoredActions.put(action, newStatus);
                // The loop walks a copy of the listener list, so a listener that registers or
                // unregisters during the callback cannot disturb this notification pass.
                Enumeration<ActionListener> listeners = new Vector<ActionListener>(actionListeners).elements();
                while (listeners.hasMoreElements()) {
                    ActionListener listener = listeners.nextElement();
                    listener.actionStatusChanged(action, newStatus);
                }
            }
        }

    }

    public State getActionStatus(Action action) {
        return monitoredActions.containsKey(action) ? monitoredActions.get(action) : State.STATE_NOT_FOUND;
    }

    /**
     * Registering the same listener twice has no effect, so each listener gets one call per status
     * change.
     */
    public void register(ActionListener newListener) {
        if (!actionListeners.contains(newListener)) {
            actionListeners.add(newListener);
        }
    }

    public void unregister(ActionListener removeListener) {
        actionListeners.remove(removeListener);
    }

    /**
     * Drops all tracked statuses and all listeners; later status changes reach no one until
     * listeners register again.
     */
    public void reset() {
        removeAllMonitoredActions();
        actionListeners.clear();
    }

    public void removeAllMonitoredActions() {
        monitoredActions.clear();
    }

    public void requestStart(Action action) {
        setActionStatus(action, State.STATE_START);
    }

    public void requestSucceed(Action action) {
        setActionStatus(action, State.STATE_DONE);
    }

    public void requestFail(Action action) {
        setActionStatus(action, State.STATE_ERROR);
    }

    public void requestInProgress(Action action) {
        setActionStatus(action, State.STATE_INPROGRESS);
    }

    public void requestRemove(Action action) {
        setActionStatus(action, State.STATE_REMOVE);
    }

    public void requestFail500(Action action) {
        setActionStatus(action, State.STATE_ERROR_5xx);
    }

    public void requestFuturePost(Action action) {
        setActionStatus(action, State.STATE_FUTURE_POST);
    }

    public void requestRestartNow(Action action) {
        setActionStatus(action, State.STATE_FORCE_START);
    }

    /**
     * Unlike requestRemove, this logs the action's name. Like requestRemove, it notifies no
     * listener.
     */
    public void cancelAction(Action action) {
        if (action != null) {
            Timber.d("ActionController-> Silently cancelling Action: " + action.getName());
            monitoredActions.remove(action);
        }
    }


    /**
     * Anything tracked by the controller only has to supply a name, which cancelAction uses for
     * logging.
     */
    public static interface Action {
        public String getName();
    }
}
