/*
 * Checked exception for failed state changes of the player state machine, offering the four
 * standard Exception constructors.
 */
package com.dorbevan.controllers.music;

/**
 * Exceptions to be thrown during State Machine state change errors.
 */
public class PlayerStateMachineException extends Exception {
    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 4664682816616325339L;

    public PlayerStateMachineException() {}

    public PlayerStateMachineException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PlayerStateMachineException(String s) {
        super(s);
    }

    public PlayerStateMachineException(Throwable throwable) {
        super(throwable);
    }

}
