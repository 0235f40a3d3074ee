/*
 * Called by Engager when a Hook fires, after the engaged flag is updated.
 */
package com.dorbevan.coms.ui;

public interface EngageCallback {
    void onEngageStateChange();
}
