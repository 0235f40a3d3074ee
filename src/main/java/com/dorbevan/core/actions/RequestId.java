package com.dorbevan.core.actions;

import org.joda.time.DateTime;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique identifier and status holder for a
 * Request
 */
public class RequestId {

    private RequestStatus mRequestStatus;
    private final String mId;
    private static final AtomicLong sLastId = new AtomicLong();

    public RequestId(){
        mRequestStatus = RequestStatus.CREATED;
        // The id is the creation time in epoch milliseconds, moved past the previous id when
        // needed so that no two instances share an id.
        mId = String.valueOf(nextId(new DateTime().getMillis()));
    }

    private static long nextId(long now) {
        while (true) {
            long last = sLastId.get();
            long next = Math.max(now, last + 1);
            if (sLastId.compareAndSet(last, next))
                return next;
        }
    }

    public String getId() {
        return mId;
    }

    /**
     * Equality and hash use only the id and ignore the status, so changing the status never moves
     * an instance within a hash set or map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RequestId other = (RequestId) o;
        return mId.equals(other.mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }


    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public void setRequestStatus(RequestStatus requestStatus) {
        mRequestStatus = requestStatus;
    }
}
