package com.dorbevan.commons.ui;

/**
 * Callback fired by an {@link Engager} when a {@link Hook} is crossed.
 */
public interface EngageCallback{

    //Fired when a hook changes the engaged state.
    void onEngageStateChange();
}
