/*
 * Wraps one Retrofit request so that failures are retried on a schedule and reported to the app's
 * RequestsController. retry() registers the request under its RequestId and hands this object to
 * RequestCallback.request as the Retrofit callback; Retrofit then calls success or failure.
 * failure first lets the optional E8Callback handle the error, and only unhandled errors reach
 * handleFailure, which picks a delay and posts retry() on a main-thread Handler. The request
 * status lives in the RequestId and moves between RUNNING, IN_QUEUE and ERROR.
 */
package com.dorbevan.api.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.RequestsController;
import com.dorbevan.core.actions.Request;
import com.dorbevan.core.actions.RequestId;
import com.dorbevan.core.actions.RequestStatus;
import com.dorbevan.enums.FailureReason;

import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

import timber.log.Timber;

public class RetryableCallback<T> implements Callback<T>, Request {

    /**
     * Delays in milliseconds: 2 s and 30 s steps, plus the bounds of the random server-error
     * delay, which is FIVE_MIN plus up to TWO_MIN.
     */
    private static final int SILENT_DELAY = 2000;
    private static final int THIRTY_SECS = 30000;
    private static final int FIVE_MIN = 300000;
    private static final int TWO_MIN = 120000;

    private final Handler futureRequestHandler;
    private final E8Callback mOriginalCallback;
    private final RequestCallback<T> mRequestCallback;
    private final RequestsController mController;
    private final RequestId mRequestId;
    private final boolean mSilent;

    /**
     * Failure count since the last cancel(); it picks the back-off step in handleFailure, and
     * success does not reset it.
     */
    private int retries;

    /**
     * One shared Runnable, so stopHandlerCallbacks can remove exactly this pending retry by
     * identity.
     */
    private final Runnable futureRequestRunnable = new Runnable() {
        @Override
        public void run() {
            retry();
        }
    };


    /**
     * The constructor fires the first attempt itself, so creating an instance starts the request.
     * The application context must be an DorbevanApp or the cast fails.
     */
    public RetryableCallback(Context context, final E8Callback originalCallback, final RequestCallback<T> retryable, boolean silent) {
        mSilent = silent;
        mOriginalCallback = originalCallback;
        mRequestCallback = retryable;
        mController = ((DorbevanApp) context.getApplicationContext()).getRequestsController();
        mRequestId = new RequestId();
        // Bound to the main looper, so delayed retries, and the request() calls they make, run on
        // the main thread.
        futureRequestHandler = new Handler(Looper.getMainLooper());
        retry();
    }


    /**
     * Picks a FailureReason from the error, then a back-off step from retries. Network errors
     * retry silently after 2 s, then after 30 s with a notice, and on the third failure give up
     * with ERROR and a delay of -1. 5xx errors take the same first two steps but then keep
     * retrying after a random delay. Other errors retry twice at 2 s and twice at 30 s, then give
     * up on the fifth failure.
     */
    private void handleFailure(RetrofitError error) {
        // Stays UNAVAILABLE for statuses not matched below, such as 400 or 404.
        FailureReason reason = FailureReason.UNAVAILABLE;

        // Handle general errors
        if (error != null) {

            /*
            * Network errors and errors without a response count as unavailable;
            * otherwise the response status decides the kind of failure.
            * */
            if (error.getKind() == RetrofitError.Kind.NETWORK || error.getResponse() == null) {

                reason = FailureReason.UNAVAILABLE;

            } else if (error.getResponse().getStatus() == 401) {

                reason = FailureReason.UNAUTHORISED;

            } else if (error.getResponse().getStatus() == 403) {

                reason = FailureReason.FORBIDDEN;

            } else if (error.getResponse().getStatus() >= 500) {

                reason = FailureReason.SERVER_ERROR;

            }


            if (error.getKind() == RetrofitError.Kind.NETWORK) {

                retries++;
                if (retries == 1) {

                    Timber.i("Posting silent retry…");
                    post(SILENT_DELAY);

                } else if (retries == 2) {

                    Timber.i("Posting 30 sec retry");
                    post(THIRTY_SECS);

                    // Notify unless silent
                    if (!mSilent)
                        mController.notifyFailure(mRequestId, reason, THIRTY_SECS);

                } else {

                    // cancel() resets retries to 0, so a later failure after a manual retry starts
                    // the schedule from the first step.
                    cancel();
                    setStatus(RequestStatus.ERROR);

                    // Notify unless silent
                    if (!mSilent)
                        mController.notifyFailure(mRequestId, reason, -1);

                }

            } else if (error.getResponse() != null && error.getResponse().getStatus() >= 500) {

                retries++;
                if (retries == 1) {

                    Timber.i("Posting silent retry…");
                    post(SILENT_DELAY);

                } else if (retries == 2) {

                    Timber.i("Posting 30 sec retry");
                    post(THIRTY_SECS);

                    // Notify unless silent
                    if (!mSilent)
                        mController.notifyFailure(mRequestId, reason, THIRTY_SECS);

                } else if (retries > 2) {

                    Timber.i("Posting random sec retry, show the dialog");
                    // nextInt(120000) returns 0 to 119999, so the delay is 300000 to 419999 ms;
                    // for example, 45000 gives 345000 ms.
                    int preDelay = new Random().nextInt(TWO_MIN) + FIVE_MIN;
                    post(preDelay);

                    // Notify unless silent
                    if (!mSilent)
                        mController.notifyFailure(mRequestId, reason, preDelay);

                } else {

                    cancel();
                    setStatus(RequestStatus.ERROR);

                    // Notify unless silent
                    if (!mSilent)
                        mController.notifyFailure(mRequestId, reason, -1);

                }


            } else {

                retries++;
                if (retries < 3) {
                    Timber.i("Posting silent retry…");
                    post(SILENT_DELAY);
                } else if (retries >= 3 && retries < 5) {
                    Timber.i("Posting 30 sec retry");
                    post(THIRTY_SECS);
                } else if (retries >= 5) {
                    cancel();
                    setStatus(RequestStatus.ERROR);

                    // Notify unless silent
                    if (!mSilent)
                        mController.notifyFailure(mRequestId, reason, -1);
                }

            }

        } else {

            cancel();
            setStatus(RequestStatus.ERROR);

            // Notify unless silent
            if (!mSilent)
                mController.notifyFailure(mRequestId, reason, -1);

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void success(T model, final Response response) {
        // The controller is notified and the request is removed by id before the original callback
        // runs.
        mController.notifySuccess(mRequestId);
        mController.removeRequest(mRequestId.getId());
        if (mOriginalCallback != null) {
            mOriginalCallback.success(model, response.getStatus());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // networkFailure is only a notice; processing continues below.
        if (error.getKind() == RetrofitError.Kind.NETWORK && mOriginalCallback != null) {
            mOriginalCallback.networkFailure();
        }

        if (error.getResponse() != null) {
            try {
                // The error body is parsed as the success type and offered to softFailure; true
                // means the callback handled it and no retry is scheduled.
                if (mOriginalCallback != null && mOriginalCallback.softFailure(error.getBodyAs(error.getSuccessType()), error.getResponse().getStatus())) {
                    return;
                }

            } catch (RuntimeException e) {
                // A body that cannot be converted goes to hardFailure with the HTTP status; other
                // runtime errors are printed and fall through to handleFailure.
                if (e.getCause() instanceof ConversionException) {
                    if (mOriginalCallback.hardFailure(error.getResponse().getStatus())) {
                        return;
                    }
                } else {
                    e.printStackTrace();
                }
            }
        } else if (mOriginalCallback != null) {
            // No response: treat as gateway timeout
            if (mOriginalCallback.hardFailure(504)) {
                return;
            }
        }

        // Reached when there is no original callback or it declined the error.
        handleFailure(error);
    }

    @Override
    public void retry() {
        // Leaving IN_QUEUE here is what lets the next failure post a new delay.
        setStatus(RequestStatus.RUNNING);
        // Removes a delayed retry that is still pending, so a manual retry does not also fire
        // later.
        stopHandlerCallbacks();
        mController.addRequest(mRequestId.getId(), this);
        mRequestCallback.request(this);
    }

    @Override
    public void post(long mills) {
        // A zero delay retries at once. Otherwise a delay is scheduled only if none is queued, so
        // a second post while IN_QUEUE is ignored rather than replacing the first.
        if (mills == 0) {
            retry();
        } else {
            if (!getStatus().equals(RequestStatus.IN_QUEUE)) {
                futureRequestHandler.postDelayed(futureRequestRunnable, mills);
                setStatus(RequestStatus.IN_QUEUE);
            }
        }
    }

    @Override
    public void cancel() {
        stopHandlerCallbacks();
        retries = 0;
    }

    /**
     * Exceptions from removeCallbacks are logged and swallowed, so retry() and cancel() carry on.
     */
    private void stopHandlerCallbacks() {
        try {
            futureRequestHandler.removeCallbacks(futureRequestRunnable);
        } catch (Exception e) {
            Timber.e(e, "Unable to remove callbacks from FutureRequestHandler. Stacktrace Follows");
            e.printStackTrace();
        }
    }

    @Override
    public RequestStatus getStatus() {
        return mRequestId.getRequestStatus();
    }

    @Override
    public void setStatus(RequestStatus status) {
        mRequestId.setRequestStatus(status);
    }

    @Override
    public String getId() {
        return mRequestId.getId();
    }

    public interface RequestCallback<T> {
        void request(Callback<T> callback);
    }
}
