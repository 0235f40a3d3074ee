/*
 * Callback that ActionController invokes with the action and its new status each time a status is
 * stored.
 */
package com.dorbevan.core;

public interface ActionListener {
    public void actionStatusChanged(ActionController.Action action, ActionController.State newStatus);
}
