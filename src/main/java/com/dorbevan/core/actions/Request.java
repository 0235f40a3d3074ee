package com.dorbevan.core.actions;

/**
 * Common contract for requests whose execution state can be tracked.
 */
public interface Request {

    /**
     * Retrieves this request's unique id.
     */
    public String getId();

    /**
     * Retrieves this request's current execution state.
     */
    public RequestStatus getStatus();

    /**
     * Sets a new status on this request.
     * @param status The new request status
     */
    public void setStatus(RequestStatus status);

    /**
     * Starts this request after the given delay.
     */
    public void post(final long delay);

    /**
     * The contract does not say which status retry moves a request to; each implementation
     * decides.
     */
    public void retry();

    /**
     * Marks this request as cancelled.
     */
    public void cancel();
}
