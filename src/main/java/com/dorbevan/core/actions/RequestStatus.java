package com.dorbevan.core.actions;

/**
 * Enum to define the various states a request can go to during its lifetime
 */
public enum RequestStatus {
    /**
     * RequestId starts every request here. This enum does not enforce any order between states.
     */
    CREATED,
    IN_QUEUE,
    RUNNING,
    COMPLETED,
    ERROR,
    APIERROR
}
