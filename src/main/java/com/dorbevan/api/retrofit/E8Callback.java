package com.dorbevan.api.retrofit;

/**
 * By default every method forwards to the wrapped callback, if there is one. Without one, failures
 * return false, meaning not handled.
 */
public class E8Callback<T> {
    private final E8Callback<T> mCallback;
    private boolean mWasNetworkFailure;

    public E8Callback() {
        mCallback = null;
    }

    public E8Callback(E8Callback<T> callback) {
        mCallback = callback;
    }

    public void success(T data, int status) {
        if (mCallback != null) {
            mCallback.success(data, status);
        }
    }

    public boolean softFailure(T data, int status) {
        return mCallback != null && mCallback.softFailure(data, status);
    }

    /**
     * Sets the flag here and in the wrapped callback: RetryableCallback then reports the failure
     * once, as a 504 through hardFailure, whose overrides can tell a network failure apart through
     * isNetworkError.
     */
    public void networkFailure() {
        mWasNetworkFailure = true;
        if (mCallback != null) {
            mCallback.networkFailure();
        }
    }

    protected boolean isNetworkError() {
        return mWasNetworkFailure;
    }

    public boolean hardFailure(int status) {
        return mCallback != null && mCallback.hardFailure(status);
    }
}
